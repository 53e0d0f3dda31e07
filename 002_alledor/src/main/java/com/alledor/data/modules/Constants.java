/*
 * Non-instantiable holder of app-wide constants: a build flag, two key strings and a fixed array
 * of image URLs, all reached statically.
 */
package com.alledor.data.modules;

public final class Constants {

    /**
     * The private constructor keeps the class from being instantiated.
     */
    private Constants() {
    }

    public static class Config {
        /**
         * A compile-time constant, so javac inlines it into each class that reads it; changing it
         * means recompiling those classes, and branches guarded by it can be dropped from them
         * while it is false.
         */
        public static final boolean DEVELOPER_MODE = false;
    }

    /**
     * Fully qualified key strings; code that stores a value under one of these and code that reads
     * it back must both use the same constant for the keys to match.
     */
    public static class Extra {

        public static final String IMAGES = "com.nostra13.example.universalimageloader.IMAGES";
        public static final String IMAGE_POSITION = "com.nostra13.example.universalimageloader.IMAGE_POSITION";
    }


    /**
     * Forty entries that all hold the same image URL, so code indexing this array gets the same
     * picture at every position; the array is public and its elements can be reassigned, and such
     * a change is seen by every reader.
     */
    public static final String[] IMAGES = new String[]{
            "http://s.amazeui.org/media/i/demos/bing-1.jpg",
            "http://s.amazeui.org/media/i/demos/bing-1.jpg",
            "http://s.amazeui.org/media/i/demos/bing-1.jpg",
            "http://s.amazeui.org/media/i/demos/bing-1.jpg",
            "http://s.amazeui.org/media/i/demos/bing-1.jpg",
            "http://s.amazeui.org/media/i/demos/bing-1.jpg",
            "http://s.amazeui.org/media/i/demos/bing-1.jpg",
            "http://s.amazeui.org/media/i/demos/bing-1.jpg",
            "http://s.amazeui.org/media/i/demos/bing-1.jpg",
            "http://s.amazeui.org/media/i/demos/bing-1.jpg",
            "http://s.amazeui.org/media/i/demos/bing-1.jpg",
            "http://s.amazeui.org/media/i/demos/bing-1.jpg",
            "http://s.amazeui.org/media/i/demos/bing-1.jpg",
            "http://s.amazeui.org/media/i/demos/bing-1.jpg",
            "http://s.amazeui.org/media/i/demos/bing-1.jpg",
            "http://s.amazeui.org/media/i/demos/bing-1.jpg",
            "http://s.amazeui.org/media/i/demos/bing-1.jpg",
            "http://s.amazeui.org/media/i/demos/bing-1.jpg",
            "http://s.amazeui.org/media/i/demos/bing-1.jpg",
            "http://s.amazeui.org/media/i/demos/bing-1.jpg",
            "http://s.amazeui.org/media/i/demos/bing-1.jpg",
            "http://s.amazeui.org/media/i/demos/bing-1.jpg",
            "http://s.amazeui.org/media/i/demos/bing-1.jpg",
            "http://s.amazeui.org/media/i/demos/bing-1.jpg",
            "http://s.amazeui.org/media/i/demos/bing-1.jpg",
            "http://s.amazeui.org/media/i/demos/bing-1.jpg",
            "http://s.amazeui.org/media/i/demos/bing-1.jpg",
            "http://s.amazeui.org/media/i/demos/bing-1.jpg",
            "http://s.amazeui.org/media/i/demos/bing-1.jpg",
            "http://s.amazeui.org/media/i/demos/bing-1.jpg",
            "http://s.amazeui.org/media/i/demos/bing-1.jpg",
            "http://s.amazeui.org/media/i/demos/bing-1.jpg",
            "http://s.amazeui.org/media/i/demos/bing-1.jpg",
            "http://s.amazeui.org/media/i/demos/bing-1.jpg",
            "http://s.amazeui.org/media/i/demos/bing-1.jpg",
            "http://s.amazeui.org/media/i/demos/bing-1.jpg",
            "http://s.amazeui.org/media/i/demos/bing-1.jpg",
            "http://s.amazeui.org/media/i/demos/bing-1.jpg",
            "http://s.amazeui.org/media/i/demos/bing-1.jpg",
            "http://s.amazeui.org/media/i/demos/bing-1.jpg"};
}
