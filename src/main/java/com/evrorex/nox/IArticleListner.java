/*
 * Declares callbacks an implementer receives for article positions, share taps, loading state, and
 * payment or menu clicks.
 */
package com.evrorex.nox;

public interface IArticleListner {
	public void childPoition(int grppos,int childpos);
	public void onShareTapped(int articleId);
	public void onLoadCompleted();
	public void onShowProgress(boolean showProgress);
	public void onPaymentClicked();
	public void onMenuClicked();

}
