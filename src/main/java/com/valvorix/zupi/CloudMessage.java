/*
 * Serializable push-message data whose getters build absolute URLs, returning null for blank
 * values.
 */
package com.valvorix.zupi;

import java.io.Serializable;

public class CloudMessage implements Serializable {

  private static final long serialVersionUID = 5274896338914968368L;

  public static enum TYPE {
    INTERNAL_LINK, EXTERNAL_LINK, ORDINAL_MESSAGE;
  }

  // Base url
  public String url;
  public TYPE type;

  // Push message - message image
  public String imageUrl;

  // Push message - text
  public String message;

  public String getFullUrl() {
    if (null == url || 0 == url.trim().length()) {
      return null;
    }
    // Only internal links get the fixed host prefix; any other type, including null, returns url
    // unchanged.
    String urlPrefix = type == TYPE.INTERNAL_LINK ? "http://run.sample.example/" : "";
    return urlPrefix + url;
  }

  public String getFullImageUrl() {
    if (null == imageUrl || 0 == imageUrl.trim().length()) {
      return null;
    }
    // No separator is inserted between the upload path and imageUrl.
    return "http://run.sample.example/public/uploads/push" + imageUrl;
  }

}
