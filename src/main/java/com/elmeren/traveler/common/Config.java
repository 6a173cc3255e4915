/*
 * Holds app-wide settings in one lazily created instance. These are the server base URL and the
 * URLs built from it, the chosen platform, the sports league lists, and the last tag, channel and
 * EPG picked. The last tag and last channel are cached in fields. When such a field is null, its
 * getter fills it from g_2.G under a fixed key. The setters hand a new value to g_2.T only when
 * the tag's password access is set and is not 1. setLastChannel reads the lastTag field, so a tag
 * must be set before any channel.
 */
package com.elmeren.traveler.common;

import android.text.TextUtils;

import com.elmeren.traveler.MyApplication;
import com.elmeren.traveler.entity.ChannelBean;
import com.elmeren.traveler.entity.EpgBean;
import com.elmeren.traveler.entity.TagBean;

import kotlinx.coroutines.internal.g_2;

public final class Config
{
  /**
   * Set once by getInstance and shared by every caller, so all state below is shared process-wide.
   */
  public static Config instance;
  public boolean enabled;
  public TagBean lastTag;
  public ChannelBean lastChannel;
  public EpgBean lastEpg;
  public int lastIndex;
  public String baseUrl;
  public String apiHost;
  /**
   * Read by setBaseUrl at the moment it runs, so changing the platform afterwards does not rewrite
   * an already stored baseUrl.
   */
  public static Platform platform = Platform.USA;
  /**
   * The second list is this one without "PPV". Both getters return these array objects themselves,
   * so a caller that edits an element changes it for everyone.
   */
  public final String[] sportsLeagues = { "NFL", "MLB", "NBA", "NHL", "PPV", "ESPN", "NCAAF" };
  public final String[] sportsLeaguesNoPpv = { "NFL", "MLB", "NBA", "NHL", "ESPN", "NCAAF" };
  public boolean loaded = false;
  /**
   * The device serial that NativeLib gives at the device-auth step, or "-1" when there is none.
   */
  public String deviceAuthSN;
  /**
   * Cleared at each start (SplashActivity) and by the date dialog (SplashStartupTask).
   */
  public static Object cachedData;
  
  public static Config get()
  {
    return getInstance();
  }
  
  /**
   * The second null check inside the class lock stops two threads that both saw null from each
   * building an instance.
   */
  public static Config getInstance()
  {
    if (instance == null) {
      synchronized (Config.class)
      {
        if (instance == null) {
          instance = new Config();
        }
      }
    }
    return instance;
  }
  
  /**
   * No separator is added before "api/", so baseUrl must already end with '/'. For example, a base
   * "B/" with path "login" gives "B/api/login.htm". Both null and "" return null.
   */
  public final String buildApiUrl(String path)
  {
    if (TextUtils.isEmpty(this.baseUrl)) {
      return null;
    }
    return this.baseUrl + "api/" + path + ".htm";
  }
  
  /**
   * Same as buildApiUrl: null until a base URL is set.
   */
  public final String getUrl(String path)
  {
    return buildApiUrl(path);
  }
  
  public final String[] getSportChannel()
  {
    return this.sportsLeagues;
  }
  
  public final String[] getSportChannelNoPpv()
  {
    return this.sportsLeaguesNoPpv;
  }
  
  /**
   * The channel playing now, which is the last channel set (or stored).
   */
  public final ChannelBean getCurrentPlayChannel()
  {
    return getLastChannel();
  }
  
  public final void setLoaded(boolean loaded)
  {
    this.loaded = loaded;
  }
  
  /**
   * The first call with a null field fills it through g_2.G with key "lastTimeChannelId". Later
   * calls return the cached field while it stays non-null.
   */
  public final ChannelBean getLastChannel()
  {
    if (this.lastChannel == null) {
      this.lastChannel = ((ChannelBean)g_2.G(MyApplication.getAppContext(), "lastTimeChannelId"));
    }
    return this.lastChannel;
  }
  
  /**
   * Fills the field lazily the same way as getLastChannel, using key "lastTimeTagId".
   */
  public final TagBean getLastTag()
  {
    if (this.lastTag == null) {
      this.lastTag = ((TagBean)g_2.G(MyApplication.getAppContext(), "lastTimeTagId"));
    }
    return this.lastTag;
  }
  
  public final String getLogoUrl()
  {
    if (TextUtils.isEmpty(this.baseUrl)) {
      return null;
    }
    String str = this.baseUrl;
    str = str.substring(str.indexOf("."));
    // Every case, default included, returns the same URL, so the platform never changes the result
    // here.
    switch (platform)
    {
    case PI: 
    case ROCK: 
    case TEST: 
    case USA: 
    case USA_PRE: 
    case ZSHARE: 
    default: 
      return "http://static" + str + "images/logos/";
    }
  }
  
  public final void setBaseUrl(String url)
  {
    String domain = url.substring(url.indexOf("."));
    // The pre-release platform uses the "temp" host on the same domain
    if (platform == Platform.USA_PRE) {
      this.baseUrl = "https://temp" + domain;
    } else {
      this.baseUrl = url;
    }
  }
  
  /**
   * The field is always replaced. The channel is passed to g_2.T only when lastTag's password
   * access is non-null and not 1. lastTag is read as a field, not through getLastTag, so it must
   * be set beforehand.
   */
  public final void setLastChannel(ChannelBean channel)
  {
    this.lastChannel = channel;
    if ((this.lastTag.getPasswordAccess() != null) && (this.lastTag.getPasswordAccess().intValue() != 1)) {
      g_2.T(MyApplication.getAppContext(), "lastTimeChannelId", channel);
    }
  }
  
  /**
   * tag must be non-null. A tag whose password access is null or 1 is kept only in memory and is
   * never handed to g_2.T.
   */
  public final void setLastTag(TagBean tag)
  {
    this.lastTag = tag;
    if ((tag.getPasswordAccess() != null) && (tag.getPasswordAccess().intValue() != 1)) {
      g_2.T(MyApplication.getAppContext(), "lastTimeTagId", tag);
    }
  }
  
  /**
   * getLogoUrl lists every value except NEWTV, which reaches its default branch and gets the same
   * result.
   */
  public static enum Platform
  {
    USA,  NEWTV,  TEST,  USA_PRE,  PI,  ROCK,  ZSHARE;
    
    private Platform() {}
  }
}
