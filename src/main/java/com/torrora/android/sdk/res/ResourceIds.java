/*
 * Gives the SDK's screens one class through which to reach resource ids, grouped as R groups them:
 * views, layouts, drawables, strings, styles and colors. A screen that uses these names in place
 * of R needs no change when a resource is renamed, only the R reference here. Several pairs of
 * names share one R value, so code using either name of a pair gets the same resource. Pointing
 * one name of a pair at another resource splits the pair.
 */
package com.torrora.android.sdk.res;

import com.torrora.android.sdk.R;

/**
 * The SDK's resources under the names its screens use; each field is the R value of its resource.
 * Where two names stand for one view of a shared layout, both point at the same R value.
 */
public class ResourceIds {

    /**
     * View ids grouped by what they belong to: the shared dialog controls, the account and login
     * forms, the agreement, info and waiting dialogs, the recharge page, the two gift lists and
     * the gift activity's containers.
     */
    public static class Id {
        public static final int closeArea = R.id.close_area;
        /**
         * Same id as closeArea, so a lookup of background finds the close area view and not a
         * separate background view.
         */
        public static final int background = R.id.close_area;
        public static final int confirmButton = R.id.confirm_button;
        /**
         * Same id as confirmButton, so a form that calls it submit finds the confirm button of the
         * shared layout.
         */
        public static final int submitButton = R.id.confirm_button;
        public static final int sendCodeButton = R.id.send_code_button;
        /**
         * Same id as sendCodeButton, so both names find one view. StringRes carries separate
         * sendCodeText and resend strings.
         */
        public static final int resendButton = R.id.send_code_button;
        public static final int secondaryButton = R.id.secondary_button;
        public static final int okButton = R.id.ok_button;
        public static final int focusTarget = R.id.focus_target;
        /**
         * Account field views: the layout around the field, the input and its clear button.
         * Password and username follow the same pattern, and password also has a show/hide toggle
         * drawn with passwordShown and passwordHidden.
         */
        public static final int accountLayout = R.id.account_layout;
        public static final int accountInput = R.id.account_input;
        public static final int accountClear = R.id.account_clear;
        public static final int passwordLayout = R.id.password_layout;
        public static final int passwordInput = R.id.password_input;
        public static final int passwordToggle = R.id.password_toggle;
        /**
         * Snake-case, unlike its neighbours, so code must use password_clear exactly as written.
         */
        public static final int password_clear = R.id.password_clear;
        public static final int usernameLayout = R.id.username_layout;
        public static final int usernameInput = R.id.username_input;
        public static final int usernameClear = R.id.username_clear;
        public static final int registerText = R.id.register_text;
        public static final int loginButton = R.id.login_button;
        public static final int guestLoginButton = R.id.guest_login_button;
        public static final int emailInput = R.id.email_input;
        public static final int verifyCodeButton = R.id.verify_code_button;
        /**
         * Rows of the login screen. ChannelConfig's flags decide which login rows the screen
         * shows.
         */
        public static final int accountRow = R.id.account_row;
        public static final int emailRow = R.id.email_row;
        public static final int thirdPartyRowOne = R.id.third_party_row_one;
        public static final int thirdPartyRowTwo = R.id.third_party_row_two;
        /**
         * The sevenSenses row has its own Google and Facebook text and icon views, separate from
         * googleButton and facebookButton below.
         */
        public static final int sevenSensesRow = R.id.seven_senses_row;
        public static final int sevenSensesGoogleText = R.id.seven_senses_google_text;
        public static final int sevenSensesGoogleIcon = R.id.seven_senses_google_icon;
        public static final int sevenSensesFacebookText = R.id.seven_senses_facebook_text;
        public static final int sevenSensesFacebookIcon = R.id.seven_senses_facebook_icon;
        /**
         * One button per third-party sign-in, matching by name ChannelConfig's facebook, google,
         * naver, twitter and line flags.
         */
        public static final int facebookButton = R.id.facebook_button;
        public static final int googleButton = R.id.google_button;
        public static final int naverButton = R.id.naver_button;
        public static final int twitterButton = R.id.twitter_button;
        public static final int lineButton = R.id.line_button;
        public static final int dontShowAgainCheckBox = R.id.dont_show_again_check_box;
        public static final int agreeCheckBox = R.id.agree_check_box;
        public static final int agreementSubmit = R.id.agreement_submit;
        public static final int agreementLink = R.id.agreement_link;
        public static final int agreementText = R.id.agreement_text;
        public static final int agreementClose = R.id.agreement_close;
        public static final int infoText = R.id.info_text;
        public static final int waitingText = R.id.waiting_text;
        /**
         * Web view and back view of the recharge screen. ChannelConfig.rechargeUrl holds the
         * recharge page.
         */
        public static final int rechargeWebView = R.id.recharge_web_view;
        public static final int rechargeBack = R.id.recharge_back;
        /**
         * The invite list and the views of its rows. For an InviteGiftItem with 3 of 5 friends
         * invited, getDetail gives "3" and getExtra gives "/5", the texts of a row's detail and
         * extra parts.
         */
        public static final int inviteGiftList = R.id.invite_gift_list;
        public static final int inviteTitle = R.id.invite_title;
        public static final int inviteSubtitle = R.id.invite_subtitle;
        public static final int inviteIcon = R.id.invite_icon;
        public static final int inviteBadge = R.id.invite_badge;
        public static final int inviteDetail = R.id.invite_detail;
        public static final int inviteExtra = R.id.invite_extra;
        public static final int inviteContainer = R.id.invite_container;
        /**
         * The like grid and the views of its cells. A cell has no detail or extra view, since
         * LikeGiftItem has neither.
         */
        public static final int likeGiftList = R.id.like_gift_list;
        public static final int likeTitle = R.id.like_title;
        public static final int likeSubtitle = R.id.like_subtitle;
        public static final int likeIcon = R.id.like_icon;
        public static final int likeBadge = R.id.like_badge;
        public static final int messageText = R.id.message_text;
        public static final int pageWebView = R.id.page_web_view;
        public static final int pageImageView = R.id.page_image_view;
        /**
         * The gift activity's containers, one each for the invite list, the like grid and the web
         * page.
         */
        public static final int giftInviteContainer = R.id.gift_invite_container;
        public static final int giftLikeContainer = R.id.gift_like_container;
        public static final int giftPageContainer = R.id.gift_page_container;
    }

    /**
     * Layout ids, one per screen, dialog or list row. inviteGiftItem and likeGiftItem are the row
     * layouts of the two gift lists.
     */
    public static class Layout {
        public static final int loginFragment = R.layout.login_fragment;
        public static final int guestTipsFragment = R.layout.guest_tips_fragment;
        public static final int agreementFragment = R.layout.agreement_fragment;
        public static final int verifyCodeFragment = R.layout.verify_code_fragment;
        public static final int redeemFragment = R.layout.redeem_fragment;
        public static final int accountInputFragment = R.layout.account_input_fragment;
        public static final int infoDialog = R.layout.info_dialog;
        public static final int waitingDialog = R.layout.waiting_dialog;
        public static final int officialRecharge = R.layout.official_recharge;
        public static final int simpleAgreement = R.layout.simple_agreement;
        public static final int inviteGiftFragment = R.layout.invite_gift_fragment;
        public static final int inviteGiftItem = R.layout.invite_gift_item;
        public static final int likeGiftFragment = R.layout.like_gift_fragment;
        public static final int likeGiftItem = R.layout.like_gift_item;
        public static final int messageDialog = R.layout.message_dialog;
        public static final int webPageFragment = R.layout.web_page_fragment;
        public static final int giftActivity = R.layout.gift_activity;
    }

    /**
     * Drawables for input, password-toggle, button and badge states. buttonNormalBackground and
     * buttonDisabledBackground are second names for buttonEnabled and buttonDisabled, so both
     * names of each pair draw the same image.
     */
    public static class DrawableRes {
        public static final int inputNormal = R.drawable.input_normal;
        public static final int inputFocused = R.drawable.input_focused;
        public static final int inputError = R.drawable.input_error;
        public static final int passwordShown = R.drawable.password_shown;
        public static final int passwordHidden = R.drawable.password_hidden;
        public static final int buttonEnabled = R.drawable.button_enabled;
        public static final int buttonNormalBackground = R.drawable.button_enabled;
        public static final int buttonDisabled = R.drawable.button_disabled;
        public static final int buttonDisabledBackground = R.drawable.button_disabled;
        public static final int inviteGiftIcon = R.drawable.invite_gift_icon;
        public static final int likeGiftIcon = R.drawable.like_gift_icon;
        /**
         * Three badges for the three gift states that LikeGiftItem's badge shows. By name they fit
         * GiftInfo status 0 (task not done), 1 (claimable) and 2 (claimed).
         */
        public static final int badgeIncomplete = R.drawable.badge_incomplete;
        public static final int badgeComplete = R.drawable.badge_complete;
        public static final int badgeClaimed = R.drawable.badge_claimed;
    }

    /**
     * Error texts for the account forms: an empty and an invalid message for each field, plus
     * uppercase messages for email and username.
     */
    public static class StringRes {
        public static final int accountEmpty = R.string.account_empty;
        public static final int accountInvalid = R.string.account_invalid;
        public static final int passwordEmpty = R.string.password_empty;
        public static final int passwordInvalid = R.string.password_invalid;
        /**
         * email_empty, email_invalid and email_uppercase_error keep snake-case names and must be
         * used as written.
         */
        public static final int email_empty = R.string.email_empty;
        public static final int email_invalid = R.string.email_invalid;
        public static final int email_uppercase_error = R.string.email_uppercase_error;
        public static final int usernameEmpty = R.string.username_empty;
        public static final int usernameInvalid = R.string.username_invalid;
        public static final int usernameUppercase = R.string.username_uppercase;
        public static final int sendCodeText = R.string.send_code;
        public static final int resend = R.string.resend;
        public static final int waiting = R.string.waiting;
        /**
         * Gift labels, one for each GiftInfo type (invite, like, share) plus one for a claimed
         * gift.
         */
        public static final int giftInvited = R.string.gift_invited;
        public static final int giftLiked = R.string.gift_liked;
        public static final int giftShared = R.string.gift_shared;
        public static final int giftClaimed = R.string.gift_claimed;
    }

    public static class Styles {
        /**
         * dialog and dialogTheme are one style under two names.
         */
        public static final int dialog = R.style.SdkDialog;
        public static final int dialogTheme = R.style.SdkDialog;
    }

    public static class ColorRes {
        /**
         * Text colors for a control's normal and pressed states.
         */
        public static final int textNormal = R.color.text_normal;
        public static final int textPressed = R.color.text_pressed;
    }
}
