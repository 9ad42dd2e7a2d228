/*
 * Signed-in user as returned by login and stored in DbHelper's user table; userID keys the
 * purchase and PDF requests.
 */
package com.newstand.model;

public class UserDetails {
    private String userID;
    private String country_Code;

    public String getUserID() {
        return userID;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }

    public String getCountry_Code() {
        return country_Code;
    }

    public void setCountry_Code(String country_Code) {
        this.country_Code = country_Code;
    }
}
