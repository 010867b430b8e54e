/*
 * Serializable holder for profile edits, including a photoPath and a language code. It has no Gson
 * annotations.
 */
package com.belrozo.thorbadriver.Model;

import java.io.Serializable;

public class EditMemberModel implements Serializable {
    public String name;
    public String email;
    public String mobile;
    public String photoPath;
    public String lang;

}
