package com.lge.watch.watch_apis;

/* AUTO-GENERATED FILE.  DO NOT MODIFY.
 *
 * Resource IDs for this library project and its dependencies.
 */
public final class R {

	public final static class styleable {
		/**
		 * <p>This symbol is the offset where the <code>imageAspectRatioAdjust</code>
		 * attribute's value can be found in the {@link #LoadingImageView} array.
		 */
		public static final int LoadingImageView_imageAspectRatioAdjust = 0x00000000;

		/**
		 * <p>This symbol is the offset where the <code>circleCrop</code>
		 * attribute's value can be found in the {@link #LoadingImageView} array.
		 */
		public static final int LoadingImageView_circleCrop = 0x00000002;

		/**
		 * <p>This symbol is the offset where the <code>imageAspectRatio</code>
		 * attribute's value can be found in the {@link #LoadingImageView} array.
		 */
		public static final int LoadingImageView_imageAspectRatio = 0x00000001;

		/**
		 * <p>This symbol is the offset where the <code>buttonSize</code>
		 * attribute's value can be found in the {@link #SignInButton} array.
		 */
		public static final int SignInButton_buttonSize = 0x00000000;

		/**
		 * <p>This symbol is the offset where the <code>colorScheme</code>
		 * attribute's value can be found in the {@link #SignInButton} array.
		 */
		public static final int SignInButton_colorScheme = 0x00000001;

		/**
		 * <p>This symbol is the offset where the <code>scopeUris</code>
		 * attribute's value can be found in the {@link #SignInButton} array.
		 */
		public static final int SignInButton_scopeUris = 0x00000002;
		/**
		 * Attributes that can be used with a LoadingImageView.
		 *
		 * @see #LoadingImageView_circleCrop
		 * @see #LoadingImageView_imageAspectRatio
		 * @see #LoadingImageView_imageAspectRatioAdjust
		 */
		public static final int[] LoadingImageView = {
			0x7f0100b5, 0x7f0100b6, 0x7f0100b7
		};
		/**
		 * Attributes that can be used with a SignInButton.
		 *
		 * @see #SignInButton_buttonSize
		 * @see #SignInButton_colorScheme
		 * @see #SignInButton_scopeUris
		 */
		public static final int[] SignInButton = {
			0x7f0100e5, 0x7f0100e6, 0x7f0100e7
		};
	}

	public final static class id {
		public static final int adjust_height = 0x7f0e0028;
		public static final int adjust_width = 0x7f0e0029;
		public static final int auto = 0x7f0e0039;
		public static final int dark = 0x7f0e003a;
		public static final int icon_only = 0x7f0e0036;
		public static final int light = 0x7f0e003b;
		public static final int none = 0x7f0e001a;
		public static final int standard = 0x7f0e0037;
		public static final int wide = 0x7f0e0038;
	}

	public final static class integer {
		public static final int google_play_services_version = 0x7f0b000f;
	}

	public final static class drawable {
		public static final int common_full_open_on_phone = 0x7f0200b2;
		public static final int common_google_signin_btn_icon_dark = 0x7f0200b3;
		public static final int common_google_signin_btn_icon_dark_disabled = 0x7f0200b4;
		public static final int common_google_signin_btn_icon_dark_focused = 0x7f0200b5;
		public static final int common_google_signin_btn_icon_dark_normal = 0x7f0200b6;
		public static final int common_google_signin_btn_icon_dark_pressed = 0x7f0200b7;
		public static final int common_google_signin_btn_icon_light = 0x7f0200b8;
		public static final int common_google_signin_btn_icon_light_disabled = 0x7f0200b9;
		public static final int common_google_signin_btn_icon_light_focused = 0x7f0200ba;
		public static final int common_google_signin_btn_icon_light_normal = 0x7f0200bb;
		public static final int common_google_signin_btn_icon_light_pressed = 0x7f0200bc;
		public static final int common_google_signin_btn_text_dark = 0x7f0200bd;
		public static final int common_google_signin_btn_text_dark_disabled = 0x7f0200be;
		public static final int common_google_signin_btn_text_dark_focused = 0x7f0200bf;
		public static final int common_google_signin_btn_text_dark_normal = 0x7f0200c0;
		public static final int common_google_signin_btn_text_dark_pressed = 0x7f0200c1;
		public static final int common_google_signin_btn_text_light = 0x7f0200c2;
		public static final int common_google_signin_btn_text_light_disabled = 0x7f0200c3;
		public static final int common_google_signin_btn_text_light_focused = 0x7f0200c4;
		public static final int common_google_signin_btn_text_light_normal = 0x7f0200c5;
		public static final int common_google_signin_btn_text_light_pressed = 0x7f0200c6;
	}

	public final static class color {
		public static final int common_google_signin_btn_text_dark = 0x7f0d006f;
		public static final int common_google_signin_btn_text_dark_default = 0x7f0d001e;
		public static final int common_google_signin_btn_text_dark_disabled = 0x7f0d001f;
		public static final int common_google_signin_btn_text_dark_focused = 0x7f0d0020;
		public static final int common_google_signin_btn_text_dark_pressed = 0x7f0d0021;
		public static final int common_google_signin_btn_text_light = 0x7f0d0070;
		public static final int common_google_signin_btn_text_light_default = 0x7f0d0022;
		public static final int common_google_signin_btn_text_light_disabled = 0x7f0d0023;
		public static final int common_google_signin_btn_text_light_focused = 0x7f0d0024;
		public static final int common_google_signin_btn_text_light_pressed = 0x7f0d0025;
	}

	public final static class attr {
		public static final int buttonSize = 0x7f0100e5;
		public static final int colorScheme = 0x7f0100e6;
		public static final int circleCrop = 0x7f0100b7;
		public static final int imageAspectRatio = 0x7f0100b6;
		public static final int scopeUris = 0x7f0100e7;
		public static final int imageAspectRatioAdjust = 0x7f0100b5;
	}

	public final static class string {
		public static final int common_google_play_services_install_text = 0x7f070017;
		public static final int common_google_play_services_wear_update_text = 0x7f070020;
		public static final int common_open_on_phone = 0x7f070021;
		public static final int common_signin_button_text = 0x7f070022;
		public static final int common_signin_button_text_long = 0x7f070023;
		public static final int common_google_play_services_update_button = 0x7f07001c;
		public static final int common_google_play_services_notification_ticker = 0x7f070019;
		public static final int common_google_play_services_unknown_issue = 0x7f07001a;
		public static final int common_google_play_services_update_text = 0x7f07001d;
		public static final int common_google_play_services_install_button = 0x7f070016;
		public static final int common_google_play_services_update_title = 0x7f07001e;
		public static final int common_google_play_services_unsupported_text = 0x7f07001b;
		public static final int common_google_play_services_enable_button = 0x7f070013;
		public static final int common_google_play_services_updating_text = 0x7f07001f;
		public static final int common_google_play_services_enable_text = 0x7f070014;
		public static final int common_google_play_services_enable_title = 0x7f070015;
		public static final int common_google_play_services_install_title = 0x7f070018;
	}

}
