/*
 * Carries a license's display name and address between components as a Parcelable. get builds
 * instances for the known identifiers, and CREATOR reads the two strings back in the order
 * writeToParcel writes them.
 */
package nl.obrorex.codex.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A software license: its name and where to read it. Parcel field order is name, url.
 */
public class License implements Parcelable {
  public static final Parcelable.Creator<License> CREATOR = new Parcelable.Creator<License>() {
    @Override
    public License createFromParcel(Parcel in) {
      // Java evaluates arguments left to right, so the first read is the name and the second the
      // url, matching writeToParcel.
      return new License(in.readString(), in.readString());
    }

    @Override
    public License[] newArray(int size) {
      return new License[size];
    }
  };

  public enum Identifier {
    APACHE_2_0,
    CREATIVE_COMMONS_3_0_ATTRIBUTION,
    MIT
  }

  private final String mName;
  private final String mUrl;

  public License(String name, String url) {
    mName = name;
    mUrl = url;
  }

  public static License get(Identifier identifier) {
    switch (identifier) {
      case APACHE_2_0:
        return new License("Apache License 2.0", "http://www.apache.org/licenses/LICENSE-2.0");
      case CREATIVE_COMMONS_3_0_ATTRIBUTION:
        return new License("Creative Commons Attribution 3.0", "http://creativecommons.org/licenses/by/3.0/");
      // Covers every identifier not matched above, which here is only MIT.
      default:
        return new License("MIT License", "http://opensource.org/licenses/MIT");
    }
  }

  public String getName() {
    return mName;
  }

  public String getUrl() {
    return mUrl;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(mName);
    dest.writeString(mUrl);
  }
}
