package com.evrorex.nox;

public interface OnViewObserver {
	void share(int mArticleId);

	void imageClick(int mArticleId);
	
	void goNextPage();
}
