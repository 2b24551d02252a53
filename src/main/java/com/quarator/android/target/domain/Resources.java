/*
 * A plain Moshi model of the app resources: private fields hold the parsed values, and only
 * getters expose them, since there are no setters. Keys marked with @Json use the capitalised
 * names given there, and the other fields match keys of their own name. Nested static classes hold
 * the grouped sections in the same getter-only form. A getter returns null for any value or
 * section the JSON leaves out, except getCncOnlyStoreIds, which starts as an empty list.
 */
package com.quarator.android.target.domain;

import com.squareup.moshi.Json;

import java.util.ArrayList;
import java.util.List;

/**
 * The app resources served at /android/resources (the shape of AppResources.fallbackJson). Kotlin
 * callers read it both through getters and as properties, so it is a plain Java class.
 */
public class Resources {

    /**
     * The JSON key is capitalised and the field is not, so the name is given; a missing key leaves
     * the primitive at false.
     */
    @Json(name = "RequiresUpdate")
    private boolean requiresUpdate;
    @Json(name = "UpdateMessage")
    private String updateMessage;
    private SocialLinks socialLinks;
    private MyAccountPages myAccountPages;
    private SupportInfo supportInfo;
    /**
     * Parsed from the key targetInfoLinks; null, not an empty list, when that key is absent.
     */
    private List<InfoLink> targetInfoLinks;
    @Json(name = "ProductListURLPatterns")
    private List<String> productListURLPatterns;
    private BannerMessage bannerMessage;
    /**
     * Moshi builds a class like this through its no-argument constructor, which runs this
     * initializer, so callers can iterate the list even when the key is absent.
     */
    private List<String> cncOnlyStoreIds = new ArrayList<>();

    /**
     * Prefixed with get and not is, so Kotlin callers read it as the property requiresUpdate.
     */
    public boolean getRequiresUpdate() {
        return requiresUpdate;
    }

    public String getUpdateMessage() {
        return updateMessage;
    }

    public SocialLinks getSocialLinks() {
        return socialLinks;
    }

    public MyAccountPages getMyAccountPages() {
        return myAccountPages;
    }

    public SupportInfo getSupportInfo() {
        return supportInfo;
    }

    public List<InfoLink> getTargetInfoLinks() {
        return targetInfoLinks;
    }

    public List<String> getProductListURLPatterns() {
        return productListURLPatterns;
    }

    public BannerMessage getBannerMessage() {
        return bannerMessage;
    }

    /**
     * Returns the stored list itself, so a caller that changes it changes this instance.
     */
    public List<String> getCncOnlyStoreIds() {
        return cncOnlyStoreIds;
    }

    /**
     * One link pair per network; only facebook, instagram and pinterest can be read.
     */
    public static class SocialLinks {
        private SocialLink facebook;
        private SocialLink newFacebook;
        private SocialLink instagram;
        private SocialLink pinterest;

        public SocialLink getFacebook() {
            return facebook;
        }

        public SocialLink getInstagram() {
            return instagram;
        }

        public SocialLink getPinterest() {
            return pinterest;
        }
    }

    /**
     * An in-app link and a web link for one network; either may be null.
     */
    public static class SocialLink {
        private String appLink;
        private String webLink;

        public String getAppLink() {
            return appLink;
        }

        public String getWebLink() {
            return webLink;
        }
    }

    /**
     * One string per account page, each parsed from the key of the same name.
     */
    public static class MyAccountPages {
        private String personalDetails;
        private String myOrders;
        private String paymentMethods;
        private String addressBook;
        private String shopPlus;
        private String returns;

        public String getPersonalDetails() {
            return personalDetails;
        }

        public String getMyOrders() {
            return myOrders;
        }

        public String getPaymentMethods() {
            return paymentMethods;
        }

        public String getAddressBook() {
            return addressBook;
        }

        public String getShopPlus() {
            return shopPlus;
        }

        public String getReturns() {
            return returns;
        }
    }

    /**
     * Support contact details; each value is null when its key is absent.
     */
    public static class SupportInfo {
        private String faqLink;
        private String supportPhoneNumber;
        private String supportOpeningHours;
        private String supportMessenger;
        private String supportEmail;

        public String getSupportPhoneNumber() {
            return supportPhoneNumber;
        }

        public String getSupportMessenger() {
            return supportMessenger;
        }

        public String getSupportEmail() {
            return supportEmail;
        }

        public String getSupportOpeningHours() {
            return supportOpeningHours;
        }
    }

    /**
     * BannerView shows the banner only when message is not blank, and shows its button only when
     * both buttonText and buttonUrl are not blank.
     */
    public static class BannerMessage {
        private String message;
        private String buttonText;
        private String buttonUrl;

        public String getMessage() {
            return message;
        }

        public String getButtonText() {
            return buttonText;
        }

        public String getButtonUrl() {
            return buttonUrl;
        }
    }
}
