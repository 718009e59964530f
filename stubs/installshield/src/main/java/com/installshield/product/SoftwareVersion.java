/*
 * Stands in for the installer framework (com.installshield.*), the host program that loads the
 * installer beans of 002_itcins. Only the members those beans call, written from their callers.
 */
package com.installshield.product;

/**
 * Version major.minor.maintenance.update, compared as numbers: a part may hold several numbers
 * ("1.2"), so 1.2/0/1 and 1/2/0/1 are the same version; missing numbers count as 0.
 */
public class SoftwareVersion {
    private String major = "0";
    private String minor = "0";
    private String maintenance = "0";
    private String update = "0";
    private String formatted = "";

    public String getMajor() { return major; }
    public void setMajor(String major) { this.major = major; }
    public String getMinor() { return minor; }
    public void setMinor(String minor) { this.minor = minor; }
    public String getMaintenance() { return maintenance; }
    public void setMaintenance(String maintenance) { this.maintenance = maintenance; }
    public String getUpdate() { return update; }
    public void setUpdate(String update) { this.update = update; }
    public String getFormatted() { return formatted; }
    public void setFormatted(String formatted) { this.formatted = formatted; }

    public int compareTo(SoftwareVersion other) {
        String[] a = toString().split("\\.");
        String[] b = other.toString().split("\\.");
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            int c = compareNumbers(i < a.length ? a[i] : "0", i < b.length ? b[i] : "0");
            if (c != 0) {
                return c;
            }
        }
        return 0;
    }

    private static int compareNumbers(String a, String b) {
        try {
            long x = Long.parseLong(a.trim());
            long y = Long.parseLong(b.trim());
            return x < y ? -1 : (x > y ? 1 : 0);
        } catch (NumberFormatException e) {
            int c = a.compareTo(b);
            return c < 0 ? -1 : (c > 0 ? 1 : 0);
        }
    }

    public String toString() {
        return major + "." + minor + "." + maintenance + "." + update;
    }
}
