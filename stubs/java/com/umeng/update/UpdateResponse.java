// Stand-in for the Umeng update SDK: an offered update (none is ever offered here).
package com.umeng.update;

public class UpdateResponse {
}
