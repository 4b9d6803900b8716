package id.co.raltatec.android.sdk.common;

public class SupportedPlatforms {
    /**
     * Each constant carries an explicit index that serves both as its stored value and as its
     * position in mSupportedPlatforms. The indices run from 0 to 6 without gaps, so renumbering or
     * reordering a constant changes which Platform it maps to.
     */
    public enum PlatformType {
        PLATFORM_RALTATEC(0),
        PLATFORM_OMOGAMES(1),
        PLATFORM_OMOPLAY(2),
        PLATFORM_MOCHIGAMES(3),
        PLATFORM_CASINO(4),
        PLATFORM_OCEAN_KING(5),
        PLATFORM_UNKNOWN(6);

        private final int mIndex;
        PlatformType(int index) { mIndex = index; }
        /**
         * Returns the explicit index, not ordinal(). Here the two coincide because the constants
         * are declared in index order.
         */
        public int value() { return mIndex; }

        /**
         * Maps a stored integer back to a type. Null and any value outside 0..6 fall back to
         * PLATFORM_RALTATEC, not PLATFORM_UNKNOWN. For example, 7 or -1 yields
         * PLATFORM_RALTATEC.
         */
        public static PlatformType fromValue(Integer value) {
            // Null is checked before the switch because switching on a null Integer unboxes it and
            // throws NullPointerException.
            if (value == null) return PLATFORM_RALTATEC;
            switch (value) {
                case 0: return PLATFORM_RALTATEC;
                case 1: return PLATFORM_OMOGAMES;
                case 2: return PLATFORM_OMOPLAY;
                case 3: return PLATFORM_MOCHIGAMES;
                case 4: return PLATFORM_CASINO;
                case 5: return PLATFORM_OCEAN_KING;
                case 6: return PLATFORM_UNKNOWN;
                default: return PLATFORM_RALTATEC;
            }
        }
    }

    /**
     * Created eagerly during class initialisation, and the private constructor makes it the only
     * instance. The table below has seven entries, one per constant, so every value() from 0 to 6
     * is in range. A new constant needs a new entry at its index, or getPlatform throws
     * ArrayIndexOutOfBoundsException. Example: PLATFORM_CASINO has value 4, so it gets the fifth
     * entry, whose account prefix is "CR".
     */
    private static final SupportedPlatforms mInstance = new SupportedPlatforms();

    // Indexed by PlatformType.value()
    private Platform[] mSupportedPlatforms = {
        new Platform("Northwind", "raltatec",
                "northwind.example",
                "https://api.northwind-id.example/v1",
                "https://northwind-id.example/v1/billing/product/other",
                "MG", "northwind_cs", "cs@northwind.example", "+62 21 55501234",
                "http://northwind-id.example/images/northwind-small.png",
                "http://northwind-id.example/images/northwind-footer.png",
                "Copyright© 2017 Northwind"),

        new Platform("Bluefield", "omogames",
                "bluefield.example",
                "http://api.bluefield.example/v1",
                "http://bluefield.example/v1/billing/product/other",
                "OG", "cs_bluefield", "cs@bluefield.example", "-",
                "http://bluefield.example/images/logo-bluefield.png",
                "http://bluefield.example/images/logo-bluefield-small.png",
                "Copyright© 2017 Bluefield"),

        new Platform("Redstone", "omoplay",
                "redstone.example",
                "http://api.bluefield.example/v1",
                "http://redstone.example/v1/billing/product/other",
                "OP", "cs_redstone", "cs@redstone.example", "-",
                "http://redstone.example/images/logo-redstone.png",
                "http://redstone.example/images/logo-redstone-small.png",
                "Copyright© 2017 Redstone"),

        new Platform("Sunhill", "mochi",
                "sunhill.example",
                "http://api.bluefield.example/v1",
                "http://sunhill.example/v1/billing/product/other",
                "MC", "cs_sunhill", "cs@sunhill.example", "-",
                "http://bluefield.example/images/logo-bluefield.png",
                "http://bluefield.example/images/logo-bluefield-small.png",
                "Copyright© 2017 Sunhill"),

        new Platform("Card Palace", "capsaroyale",
                "cardpalace.example",
                "http://api.bluefield.example/v1",
                "http://bluefield.example/v1/billing/product/other",
                "CR", "cs_cardpalace", "cs@cardpalace.example", "-",
                "http://bluefield.example/images/logo-casino.png",
                "http://bluefield.example/images/logo-casino-small.png",
                "Copyright© 2017 Card Palace"),

        new Platform("Sea Lord", "oceanking",
                "redstone.example",
                "http://api.bluefield.example/v1",
                "http://redstone.example/billing",
                "OK", "cs_sealord", "cs_sealord@redstone.example", "-",
                "http://redstone.example/images/logo-redstone.png",
                "http://redstone.example/images/logo-redstone-small.png",
                "Copyright© 2017 Sea Lord"),

        new Platform("", "unknown",
                "bluefield.example",
                "http://api.bluefield.example/v1",
                "http://bluefield.example/v1/billing/product/other",
                "UN",
                "", "", "-",
                "",
                "",
                "")
    };

    /**
     * Settings for one platform. Every field is private, is written only by the constructor and is
     * read through getters; there are no setters.
     */
    public static class Platform {
        private String mName;
        private String mKey;
        private String mDomainName;
        private String mApiAddress;
        private String mTopupPageUrl;
        private String mAccountPrefix;
        private String mSupportChatId;
        private String mSupportEmailAddress;
        private String mSupportPhoneNumber;
        private String mLogoUrl;
        private String mLogoSmallUrl;
        private String mCopyright;

        /**
         * Takes twelve strings by position, in the order the fields are declared. Because all
         * twelve share one type, a swapped argument still compiles and silently lands in the wrong
         * field, so each table entry must follow this exact order.
         */
        public Platform(String name, String key, String domainName, String apiAddress, String topupPageUrl, String accountPrefix, String supportChatId, String supportEmailAddress, String supportPhoneNumber, String aLogoUrl, String aLogoSmallUrl, String aCopyright) {
            mName = name;
            mKey = key;
            mDomainName = domainName;
            mApiAddress = apiAddress;
            mTopupPageUrl = topupPageUrl;
            mAccountPrefix = accountPrefix;
            mSupportChatId = supportChatId;
            mSupportEmailAddress = supportEmailAddress;
            mSupportPhoneNumber = supportPhoneNumber;
            mLogoUrl = aLogoUrl;
            mLogoSmallUrl = aLogoSmallUrl;
            mCopyright = aCopyright;
        }

        public String getName() {
            return mName;
        }

        public String getKey() {
            return mKey;
        }

        public String getDomainName() {
            return mDomainName;
        }

        public String getApiAddress() {
            return mApiAddress;
        }

        public String getTopupPageUrl() {
            return mTopupPageUrl;
        }

        public String getAccountPrefix() {
            return mAccountPrefix;
        }

        public String getSupportChatId() {
            return mSupportChatId;
        }

        public String getSupportEmailAddress() {
            return mSupportEmailAddress;
        }

        public String getSupportPhoneNumber() {
            return mSupportPhoneNumber;
        }

        public String getLogoUrl() {
            return mLogoUrl;
        }

        public String getLogoSmallUrl() {
            return mLogoSmallUrl;
        }

        public String getCopyright() {
            return mCopyright;
        }
    }

    /**
     * Private so that no second copy of the table can be built.
     */
    private SupportedPlatforms() {}

    /**
     * Looks up by value() rather than ordinal(), and a null platform throws NullPointerException.
     * The caller gets the array element itself, so every call for the same type returns the same
     * Platform object.
     */
    public static Platform getPlatform(PlatformType platform) {
        return mInstance.mSupportedPlatforms[platform.value()];
    }

}
