/*
 * Holds a four-part version number, parses it from text and orders versions part by part from
 * major to build. Missing parts count as zero, so "2.1" equals 2.1.0.0. The methods taking a
 * string parse it first, and an unparseable string becomes null, which every version sorts above.
 */
package com.sytevel.selfscan.internal;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Version implements Comparable<Version> {
    private int major;
    private int minor;
    private int maintenance;
    private int build;

    public Version(int major, int minor, int maintenance, int build) {
        super();
        this.major = major;
        this.minor = minor;
        this.maintenance = maintenance;
        this.build = build;
    }

    public Version(int major, int minor, int maintenance) {
        this(major, minor, maintenance, 0);
    }

    public static Version versionWithString(String version) {
        if (version == null) {
            return null;
        }

        Pattern pattern = Pattern.compile("^(\\d+)(?:\\.(\\d+))?(?:\\.(\\d+))?(?:\\.(\\d+))?(?:$|\\s)");
        Matcher matcher = pattern.matcher(version);
        int major = 0, minor = 0, maintenance = 0, build = 0;

        if (matcher.find()) {
            // This pattern always has four groups; an optional group that did not match yields
            // null and leaves its part at 0.
            int count = matcher.groupCount();

            if (count > 0) {
                for (int i = 1; i <= count; i++) {
                    String str = matcher.group(i);

                    if (str != null) {
                        switch (i) {
                            case 1: {
                                // Integer.parseInt throws NumberFormatException for digits beyond
                                // int range, such as "99999999999".
                                major = Integer.parseInt(str);
                                break;
                            }
                            case 2: {
                                minor = Integer.parseInt(str);
                                break;
                            }
                            case 3: {
                                maintenance = Integer.parseInt(str);
                                break;
                            }
                            case 4: {
                                build = Integer.parseInt(str);
                                break;
                            }
                        }
                    }
                }

                return new Version(major, minor, maintenance, build);
            }

            return new Version(major, minor, maintenance, build);
        }

        return null;
    }

    @Override
    public String toString() {
        if (this.build > 0) {
            return this.major + "." + this.minor + "." + this.maintenance + "." + this.build;
        } else if (this.maintenance > 0) {
            return this.major + "." + this.minor + "." + this.maintenance;
        } else {
            return this.major + "." + this.minor;
        }
    }

    public boolean isLessThanVersion(Version version) {
        return compareTo(version) < 0;
    }

    public boolean isGreaterThanVersion(Version version) {
        return compareTo(version) > 0;
    }

    /**
     * An unparseable string compares as null, so isLessThanVersionString returns false and
     * isGreaterThanVersionString returns true.
     */
    public boolean isLessThanVersionString(String version) {
        return compareTo(versionWithString(version)) < 0;
    }

    public boolean isGreaterThanVersionString(String version) {
        return compareTo(versionWithString(version)) > 0;
    }

    public boolean isEqualToVersion(Version version) {
        return compareTo(version) == 0;
    }

    public boolean isEqualToVersionString(String version) {
        return compareTo(versionWithString(version)) == 0;
    }

    @Override
    public boolean equals(Object obj) {
        // A String argument is parsed first, so new Version(1, 2, 0).equals("1.2") is true.
        if (obj instanceof Version) {
            return isEqualToVersion((Version) obj);
        } else if (obj instanceof String) {
            return isEqualToVersionString((String) obj);
        }

        return false;
    }

    @Override
    public int hashCode() {
        // The hash covers the same four parts compareTo uses, so Versions that compare equal hash
        // alike.
        return java.util.Objects.hash(major, minor, maintenance, build);
    }

    @Override
    public int compareTo(Version version) {
        // Null sorts below every version, so any version is greater than null.
        if (version == null) {
            return 1;
        }

        if (this.major < version.getMajor()) {
            return -1;
        } else if (this.major > version.getMajor()) {
            return 1;
        } else if (this.minor < version.getMinor()) {
            return -1;
        } else if (this.minor > version.getMinor()) {
            return 1;
        } else if (this.maintenance < version.getMaintenance()) {
            return -1;
        } else if (this.maintenance > version.getMaintenance()) {
            return 1;
        } else if (this.build < version.getBuild()) {
            return -1;
        } else if (this.build > version.getBuild()) {
            return 1;
        }

        return 0;
    }

    public int getMajor() {
        return this.major;
    }

    public int getMinor() {
        return this.minor;
    }

    public int getMaintenance() {
        return this.maintenance;
    }

    public int getBuild() {
        return this.build;
    }
}
