/* Stand-in for the Umeng social SDK, a sign-in and sharing service that can't be had here. */
package com.umeng.socialize.bean;

/** What a share was about; handed to the listener. */
public class SocializeEntity {
}
