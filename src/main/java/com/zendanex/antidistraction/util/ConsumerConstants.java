/*
 * Groups app-wide constants into nested interfaces: numeric codes for the eight user characters,
 * string keys for intent extras, and bubble image file names for each character in an Arabic and
 * an English variant.
 */
package com.zendanex.antidistraction.util;

public interface ConsumerConstants {
	
	
	// Interfaces
	public static interface CharacterType
	{
		/**
		 * Codes run from 1 to 8 with no gaps, but their order does not follow the naming, so
		 * compare by constant rather than by position.
		 */
		static final int indianMan 		= 1;
		static final int westrenWomen 	= 2;
		static final int arabWomen		= 3;
		static final int qatariMan 		= 4;
		static final int westernMan 	= 5;
		static final int qatariWomen 	= 6;
		static final int indianWomen 	= 7;
		static final int arabMan 		= 8;
	}
	
	public static interface IntentExtra
	{	
		static final String Setting_Registration 	= "settingRegistration";
		static final String webView_Name 			= "webViewName";
		static final String Character_Name			= "characterName";
		static final String Character_Type			= "characterType";

	}

	public static interface CharacterName
	{		
		/**
		 * Names pair up per character, with an Ar or En suffix on the constant and ar or en in the
		 * file name.
		 */
		static final String arabManAr 		= "arab_man_ar_bubble.png";
		static final String arabManEn 		= "arab_man_en_bubble.png";
		static final String arabWomenAr 	= "arab_woman_ar_bubble.png";
		static final String arabWomenEn 	= "arab_woman_en_bubble.png";
		static final String indianManAr 	= "indian_man_ar_bubble.png";
		static final String indianManEn 	= "indian_man_en_bubble.png";
		static final String indianWomenAr 	= "indian_woman_ar_bubble.png";
		static final String indianWomenEn 	= "indian_woman_en_bubble.png";
		static final String qatariManAr 	= "qatari_man_ar_bubble.png";
		static final String qatariManEn 	= "qatari_man_en_bubble.png";
		static final String qatariWomenAr 	= "qatari_woman_ar_bubble.png";
		static final String qatariWomenEn 	= "qatari_woman_en_bubble.png";
		static final String westernManAr 	= "western_man_ar_bubble.png";
		static final String westernManEn 	= "western_man_en_bubble.png";
		static final String westrenWomenAr 	= "western_woman_ar_bubble.png";
		static final String westrenWomenEn 	= "western_woman_en_bubble.png";
	}

}
