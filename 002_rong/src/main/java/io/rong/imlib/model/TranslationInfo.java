package io.rong.imlib.model;

import android.os.Parcel;
import android.os.Parcelable;

import io.rong.common.ParcelUtils;

/**
 * A message's translation into one target language.
 */
public class TranslationInfo implements Parcelable {
    private int messageId;
    private String targetLanguage;
    private String translatedText;

    public TranslationInfo() {
    }

    public int getMessageId() {
        return messageId;
    }

    public void setMessageId(int messageId) {
        this.messageId = messageId;
    }

    public String getTargetLanguage() {
        return targetLanguage;
    }

    public void setTargetLanguage(String targetLanguage) {
        this.targetLanguage = targetLanguage;
    }

    public String getTranslatedText() {
        return translatedText;
    }

    public void setTranslatedText(String translatedText) {
        this.translatedText = translatedText;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /** Keep this order in step with the Parcel constructor. */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        ParcelUtils.writeToParcel(dest, messageId);
        ParcelUtils.writeToParcel(dest, targetLanguage);
        ParcelUtils.writeToParcel(dest, translatedText);
    }

    protected TranslationInfo(Parcel in) {
        messageId = ParcelUtils.readIntFromParcel(in);
        targetLanguage = ParcelUtils.readFromParcel(in);
        translatedText = ParcelUtils.readFromParcel(in);
    }

    public static final Creator<TranslationInfo> CREATOR = new Creator<TranslationInfo>() {
        @Override
        public TranslationInfo createFromParcel(Parcel source) {
            return new TranslationInfo(source);
        }

        @Override
        public TranslationInfo[] newArray(int size) {
            return new TranslationInfo[size];
        }
    };
}
