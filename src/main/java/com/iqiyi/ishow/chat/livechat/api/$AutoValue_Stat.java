/*
 * Holds the four optional values of a Stat as immutable fields and gives them value-based
 * toString, equals and hashCode. The nested Builder collects the same four values through chained
 * setters. Its build() hands them to AutoValue_Stat, the concrete subclass that adds Parcel
 * support.
 */
package com.iqiyi.ishow.chat.livechat.api;

@SuppressWarnings("all")
abstract class $AutoValue_Stat extends Stat {

  private final Integer times;

  private final Integer errorCode;

  private final Long elapse;

  private final String content;

  /**
   * Any argument may be null; neither this constructor nor the Builder checks them.
   */
  $AutoValue_Stat(
      Integer times,
      Integer errorCode,
      Long elapse,
      String content) {
    this.times = times;
    this.errorCode = errorCode;
    this.elapse = elapse;
    this.content = content;
  }

  @Override
  Integer times() {
    return times;
  }

  @Override
  Integer errorCode() {
    return errorCode;
  }

  @Override
  Long elapse() {
    return elapse;
  }

  @Override
  String content() {
    return content;
  }

  @Override
  public String toString() {
    return "Stat{"
        + "times=" + times + ", "
        + "errorCode=" + errorCode + ", "
        + "elapse=" + elapse + ", "
        + "content=" + content
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    // Accepts any Stat, not only this class, and reads the other side through its accessors; each
    // field matches when both sides are null or equal.
    if (o instanceof Stat) {
      Stat that = (Stat) o;
      return ((this.times == null) ? (that.times() == null) : this.times.equals(that.times()))
           && ((this.errorCode == null) ? (that.errorCode() == null) : this.errorCode.equals(that.errorCode()))
           && ((this.elapse == null) ? (that.elapse() == null) : this.elapse.equals(that.elapse()))
           && ((this.content == null) ? (that.content() == null) : this.content.equals(that.content()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Starts at 1, then for each field multiplies by 1000003 and XORs in the field's hash, with 0
    // for null. Field order therefore changes the result, and two equal instances of this class
    // hash alike.
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= (times == null) ? 0 : this.times.hashCode();
    h$ *= 1000003;
    h$ ^= (errorCode == null) ? 0 : this.errorCode.hashCode();
    h$ *= 1000003;
    h$ ^= (elapse == null) ? 0 : this.elapse.hashCode();
    h$ *= 1000003;
    h$ ^= (content == null) ? 0 : this.content.hashCode();
    return h$;
  }

  /**
   * A repeated setter call overwrites the earlier value, so the last one wins; unset fields stay
   * null and build() never rejects anything.
   */
  static final class Builder extends Stat.Builder {
    private Integer times;
    private Integer errorCode;
    private Long elapse;
    private String content;
    @Override
    public Stat.Builder times(Integer times) {
      this.times = times;
      return this;
    }
    @Override
    public Stat.Builder errorCode(Integer errorCode) {
      this.errorCode = errorCode;
      return this;
    }
    @Override
    public Stat.Builder elapse(Long elapse) {
      this.elapse = elapse;
      return this;
    }
    @Override
    public Stat.Builder content(String content) {
      this.content = content;
      return this;
    }
    @Override
    public Stat build() {
      return new AutoValue_Stat(
          this.times,
          this.errorCode,
          this.elapse,
          this.content);
    }
  }

}
