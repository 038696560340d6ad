// Stand-in for the Umeng social SDK: the shared item handed to a post listener.
package com.umeng.socialize.bean;

public class SocializeEntity {
}
