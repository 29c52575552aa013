/*
 * Holds a piece of software's name, URL and License as final fields that can travel between
 * Android components inside a Parcel. writeToParcel and the Parcel constructor must keep the same
 * order (name, URL, then license), or values are read back into the wrong fields.
 */
package nl.obrorex.codex.models;

import android.os.Parcel;
import android.os.Parcelable;

public class LicensedSoftware implements Parcelable {
  public static final Parcelable.Creator<LicensedSoftware> CREATOR = new Parcelable.Creator<LicensedSoftware>() {
    @Override
    public LicensedSoftware createFromParcel(Parcel in) {
      return new LicensedSoftware(in);
    }

    @Override
    public LicensedSoftware[] newArray(int size) {
      return new LicensedSoftware[size];
    }
  };

  private final String mName;
  private final String mUrl;
  private final License mLicense;

  public LicensedSoftware(String name, String url, License license) {
    mName = name;
    mUrl = url;
    mLicense = license;
  }

  public LicensedSoftware(Parcel in) {
    mName = in.readString();
    mUrl = in.readString();
    // License's class loader is passed so the nested Parcelable can be rebuilt; a null license
    // written by writeParcelable reads back as null.
    mLicense = in.readParcelable(License.class.getClassLoader());
  }

  public String getName() {
    return mName;
  }

  public String getUrl() {
    return mUrl;
  }

  public License getLicense() {
    return mLicense;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(mName);
    dest.writeString(mUrl);
    dest.writeParcelable(mLicense, 0);
  }
}
