/*
 * Exception that carries a category, a plain message, a localized message and an optional numeric
 * code, and can be passed between Android components as a Parcelable. Setters return the instance
 * so fields can be set in a chain.
 */
package nl.obrorex.codex.error;

import android.os.Parcel;
import android.os.Parcelable;

public class CustomError extends Exception implements Parcelable {
  private Category mCategory;
  private String mMessage;
  private String mLocalizedMessage;
  private Integer mCode;

  public CustomError(Category category, String message, String localizedMessage, Integer code) {
    mCategory = category;
    mMessage = message;
    mLocalizedMessage = localizedMessage;
    mCode = code;
  }

  /* Parcelable stuff */
  /**
   * A parcelable object must have a creator field defined. It is used to defrost objects from a parcel back into
   * existence. The format of the field should be:
   * static public final Parcelable.Creator<NAME> CREATOR;
   */
  public static final Parcelable.Creator<CustomError> CREATOR = new Parcelable.Creator<CustomError>() {
    public CustomError createFromParcel(Parcel in) {
      return new CustomError(in);
    }

    public CustomError[] newArray(int size) {
      return new CustomError[size];
    }
  };

  /**
   * Reads the fields in the order writeToParcel writes them: category, message, localized message,
   * code. Changing one order without the other misreads the parcel.
   */
  public CustomError(Parcel in) {
    mCategory = (Category)in.readSerializable();
    mMessage = in.readString();
    mLocalizedMessage = in.readString();
    mCode = (Integer)in.readValue(Integer.class.getClassLoader());
  }

  public int describeContents() {
    return 0;
  }

  public void writeToParcel(Parcel out, int flags) {
    out.writeSerializable(mCategory);
    out.writeString(mMessage);
    out.writeString(mLocalizedMessage);
    // writeValue, unlike writeInt, keeps a null code as null when it is read back.
    out.writeValue(mCode);
  }

  public CustomError() {

  }

  public Category getCategory() {
    return mCategory;
  }

  public CustomError setCategory(Category category) {
    mCategory = category;
    return this;
  }

  @Override
  public String getMessage() {
    return mMessage;
  }

  public CustomError setMessage(String message) {
    mMessage = message;
    return this;
  }

  @Override
  public String getLocalizedMessage() {
    // Falls back to the plain message when no localized text was set, so callers showing this text
    // still get something.
    return (mLocalizedMessage != null) ? mLocalizedMessage : mMessage;
  }

  public CustomError setLocalizedMessage(String message) {
    mLocalizedMessage = message;
    return this;
  }

  public Integer getCode() {
    return mCode;
  }

  public int getCodeValue() {
    // A missing code maps to 0, so 0 and no code look the same here; use getCode to tell them
    // apart.
    return (mCode != null) ? mCode : 0;
  }

  public CustomError setCode(Integer code) {
    mCode = code;
    return this;
  }

  public static enum Category {
    TECHNICAL,
    RESPONSE
  }
}
