// Stand-in for the media engine's session description: the SDP text and whether it is an offer or an answer.
package org.cyrivio;

import java.util.Locale;

public class SessionDescription {
  public enum Type {
    OFFER, ANSWER;

    public static Type fromCanonicalForm(String canonical) {
      return valueOf(canonical.toUpperCase(Locale.US));
    }
  }

  public final Type type;
  public final String description;

  public SessionDescription(Type type, String description) {
    this.type = type;
    this.description = description;
  }
}
