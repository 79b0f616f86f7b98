/* Stand-in for the Umeng social SDK, a sign-in and sharing service that can't be had here. */
package com.umeng.socialize.media;

public class QZoneShareContent extends BaseShareContent {
}
