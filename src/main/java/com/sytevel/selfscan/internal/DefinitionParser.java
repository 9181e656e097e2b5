package com.sytevel.selfscan.internal;

import android.annotation.SuppressLint;

import java.util.Dictionary;
import java.util.Hashtable;
import java.util.concurrent.atomic.AtomicReference;

public class DefinitionParser {
    private String prefix;

    public DefinitionParser(String prefix) {
        super();
        this.prefix = prefix;
    }

    @SuppressLint("DefaultLocale")
    public boolean parseUsingDefinition(String definition, AtomicReference<String> dataIdentifier, AtomicReference<Dictionary<String, String>> fields) {
        String str;
        String[] components = definition.split(";");

        if (components.length > 1) {
            fields.set(new Hashtable<String, String>());

            str = components[0];
            String str2 = components[1];
            String str3 = components.length > 2 ? components[2] : "";

            str3 = this.prefix + str3;
            RegexPattern pattern = RegexPattern.compile(str);
            RegexMatcher matcher = pattern.matcher(str3);

            if (matcher.find()) {
                Integer i = 1;

                for (String key : matcher.namedGroups().keySet()) {
                    fields.get().put(key.toUpperCase(), matcher.namedGroups().get(key));

                    String caret = "{" + key + "}";
                    str2 = str2.replace(caret, i.toString());

                    i++;
                }

                str3 = matcher.replaceAll(str2);

                dataIdentifier.set(str3);

                return true;
            }
        }

        return false;
    }
}
