// Stand-in for the Tencent QQ SDK: the answer to a QQ sign-in or profile request.
package com.tencent.tauth;

public interface IUiListener {
	void onComplete(Object response);

	void onError(UiError e);

	void onCancel();
}
