package com.brirenix.pool;

public class ResourceFileManager {
    private static final String package_name = "com.brirenix.pool";
    /**
     * Reads a field of the generated R class by reflection, e.g. ("drawable", "ball") reads
     * R.drawable.ball. A null package means com.brirenix.pool. Any failure returns 0.
     */
    public static int getResourceId(String packageName, String category, String fileName) {
        int ret = 0;
        String pn = packageName == null ? package_name : packageName;
        try {

            Class <?> resourceClass = Class.forName(pn + ".R$"
                    + category);
            ret = resourceClass.getField(fileName).getInt(resourceClass);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }
}
