/*
 * An immutable record of one message's text translated into one target language, set once through
 * the constructor and read back by message id and text.
 */
package io.rong.imlib.model;

/**
 * A message's translation into one target language.
 */
public class TranslationInfo {
    private final int messageId;
    private final String targetLanguage;
    private final String translatedText;

    public TranslationInfo(int messageId, String targetLanguage, String translatedText) {
        this.messageId = messageId;
        this.targetLanguage = targetLanguage;
        this.translatedText = translatedText;
    }

    public int getMessageId() {
        return messageId;
    }

    public String getTranslatedText() {
        return translatedText;
    }
}
