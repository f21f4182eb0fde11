package io.rong.imlib.model;

/**
 * A message's translation into one target language.
 */
public class TranslationInfo {
}
