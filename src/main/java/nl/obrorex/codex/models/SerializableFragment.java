/*
 * Describes a fragment by class name, title and an optional argument Bundle, in a form that can be
 * written to a Parcel. The Parcel constructor reads the three fields in the order writeToParcel
 * writes them, so changing one order without the other mixes the fields up.
 */
package nl.obrorex.codex.models;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

public class SerializableFragment implements Parcelable {
  public static final Parcelable.Creator<SerializableFragment> CREATOR = new Parcelable.Creator<SerializableFragment>() {
    @Override
    public SerializableFragment createFromParcel(Parcel in) {
      return new SerializableFragment(in);
    }

    @Override
    public SerializableFragment[] newArray(int size) {
      return new SerializableFragment[size];
    }
  };

  private final String mClassName;
  private final String mTitle;
  private final Bundle mArguments;

  public SerializableFragment(String className, String title, Bundle arguments) {
    mClassName = className;
    mTitle = title;
    mArguments = arguments;
  }

  public SerializableFragment(String className, String title) {
    // Leaves the Bundle null; writeBundle and readBundle carry that null through the Parcel, so
    // getArguments can return null after a round trip too.
    this(className, title, null);
  }

  public SerializableFragment(Parcel in) {
    mClassName = in.readString();
    mTitle = in.readString();
    mArguments = in.readBundle();
  }

  public String getClassName() {
    return mClassName;
  }

  public String getTitle() {
    return mTitle;
  }

  public Bundle getArguments() {
    return mArguments;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(mClassName);
    dest.writeString(mTitle);
    dest.writeBundle(mArguments);
  }
}
