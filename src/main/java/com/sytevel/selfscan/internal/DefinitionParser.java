/*
 * Splits a definition of the form regex;replacement;text on semicolons, matches the regex against
 * the stored prefix followed by the text, and on a match puts each named group into fields under
 * its upper-cased name and sets dataIdentifier to the text after replacement.
 */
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
        String regex;
        String[] components = definition.split(";");

        // Fewer than two parts returns false with both outputs untouched; once there are two,
        // fields is reset to an empty table even if the regex then fails to match.
        if (components.length > 1) {
            fields.set(new Hashtable<String, String>());

            regex = components[0];
            String replacement = components[1];
            // A missing third part leaves only the prefix to be matched.
            String text = components.length > 2 ? components[2] : "";

            text = this.prefix + text;
            RegexPattern pattern = RegexPattern.compile(regex);
            RegexMatcher matcher = pattern.matcher(text);

            if (matcher.find()) {
                int i = 1;

                // Each {name} placeholder in the replacement becomes the counter i, counted 1, 2,
                // … in the order namedGroups() yields its keys; for example, the second key "B"
                // turns "{B}" into "2".
                for (String key : matcher.namedGroups().keySet()) {
                    fields.get().put(key.toUpperCase(), matcher.namedGroups().get(key));

                    String placeholder = "{" + key + "}";
                    replacement = replacement.replace(placeholder, String.valueOf(i));

                    i++;
                }

                text = matcher.replaceAll(replacement);

                dataIdentifier.set(text);

                return true;
            }
        }

        return false;
    }
}
