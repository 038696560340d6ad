// Stand-in for the Umeng social SDK: an error handed to an auth listener.
package com.umeng.socialize.exception;

public class SocializeException extends Exception {
}
