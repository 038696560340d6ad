// Stand-in for the Tencent QQ SDK: an error handed to an IUiListener.
package com.tencent.tauth;

public class UiError {
}
