/* Stand-in for the Umeng social SDK, a sign-in and sharing service that can't be had here. */
package com.umeng.socialize.media;

/** Something a share can carry. */
public interface UMediaObject {
}
