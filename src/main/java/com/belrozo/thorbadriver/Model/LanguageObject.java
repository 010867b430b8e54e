/*
 * Pair of a display language and its code, with getters and setters.
 */
package com.belrozo.thorbadriver.Model;

public class LanguageObject {
    String Language;
    String Code;

    /**
     * Both parameters are Strings, so passing them in the wrong order still compiles and silently
     * swaps name and code.
     */
    public LanguageObject(String Language, String Code) {
        this.Language = Language;
        this.Code = Code;
    }
    public void setCode(String code) {
        Code = code;
    }

    public void setLanguage(String language) {
        Language = language;
    }

    public String getCode() {
        return Code;
    }

    public String getLanguage() {
        return Language;
    }
}
