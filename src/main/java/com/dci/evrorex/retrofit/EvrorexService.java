/*
 * Declares the newsstand server's HTTP endpoints for Retrofit; each method returns a Call that the
 * shown callers run with execute() on a background thread. baseUrl also serves the adapter, which
 * appends cover paths to it.
 */
package com.dci.evrorex.retrofit;

import com.google.gson.JsonObject;
import com.newstand.model.Flag;
import com.newstand.model.GetArticle;
import com.newstand.model.IssueDetailsHolder;
import com.newstand.model.PurchaseData;
import com.newstand.model.UserDetails;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.Streaming;

public interface EvrorexService {

    // The newsstand server; -Devrorex.api=http://127.0.0.1:8080/ points the app at another one
    static String baseUrl() {
        return System.getProperty("evrorex.api", "https://api.newsstand.example/");
    }

    /**
     * Builds a new Retrofit instance and proxy on every call, reading baseUrl at that moment; Gson
     * turns JSON bodies into the declared model types.
     */
    static EvrorexService getDetailedArticleServices() {
        return new Retrofit.Builder()
                .baseUrl(baseUrl())
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(EvrorexService.class);
    }

    @GET("articles/{publication}/{issueId}/{articleId}.json")
    Call<GetArticle> getDetailedArticleShare(@Path("publication") String publication,
                                             @Path("issueId") String issueId,
                                             @Path("articleId") String articleId);

    @GET("specialissues/{magId}.json")
    Call<IssueDetailsHolder> getSpecialIssues(@Path("magId") String magId);

    /**
     * Sends email and password as form-encoded fields rather than JSON.
     */
    @FormUrlEncoded
    @POST("login")
    Call<UserDetails> login(@Field("email") String email, @Field("password") String password);

    /**
     * PurchaseData is serialised to JSON by Gson, its field names becoming the keys.
     */
    @POST("purchase")
    Call<Flag> insertSingleIssuePurchase(@Body PurchaseData purchaseData);

    // {"issues": [editionId, ...], "subscriptions": [{"magazineId", "startDate", "endDate"}, ...]}
    @GET("purchases/{userId}")
    Call<JsonObject> getUserPurchases(@Path("userId") String userId);

    /**
     * Streaming hands back the body unbuffered, so PDFActivity can copy the PDF to disk in chunks
     * instead of holding all of it in memory.
     */
    @Streaming
    @GET("pdf/{magId}/{editionId}.pdf")
    Call<ResponseBody> getIssuePdf(@Path("magId") String magId, @Path("editionId") String editionId,
                                   @Query("userId") String userId);
}
