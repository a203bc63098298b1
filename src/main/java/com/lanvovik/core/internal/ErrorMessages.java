/*
 * Loads localized error and reason texts into public static String fields through the Eclipse NLS
 * mechanism. The static initializer calls NLS.initializeMessages once, when the class is first
 * used. That call reads the errorMessages properties bundle in this package and gives each field
 * the value whose key equals the field's name. Callers then read the fields directly; there are no
 * methods to call and no order to keep.
 */
package com.lanvovik.core.internal;

import org.eclipse.osgi.util.NLS;

/**
 * Extends NLS only to use its initializeMessages helper; no instances are needed because every
 * member is static.
 */
public class ErrorMessages extends NLS {
	/**
	 * Base name of the properties bundle, resolved on the classpath as errorMessages.properties in
	 * this package, with locale-specific variants of that file tried first.
	 */
	private static final String BUNDLE_NAME = "com.lanvovik.core.internal.errorMessages"; //$NON-NLS-1$

	/**
	 * Fields must stay public, static, non-final Strings so that NLS can assign them by
	 * reflection. A field with no matching key gets a placeholder text saying the message is
	 * missing, rather than null.
	 */
	public static String core_r02_rsn_1;
	public static String core_r02_rsn_2;
	public static String core_r02_rsn_3;
	public static String core_r02_rsn_4;
	public static String core_r02_rsn_5;
	public static String core_r02_rsn_6;
	public static String core_r02_rsn_7;
	public static String core_r02_rsn_8;
	public static String core_r02_rsn_9;
	public static String core_r02_rsn_10;
	public static String core_r02_rsn_11;
	public static String core_r02_rsn_12;
	public static String core_r02_rsn_13;
	public static String core_r02_rsn_14;
	public static String core_r02_rsn_15;
	public static String core_r02_rsn_16;
	public static String core_r02_rsn_17;
	public static String core_r02_rsn_18;
	public static String core_r02_rsn_19;
	public static String core_r02_rsn_20;
	public static String core_r02_rsn_21;
	public static String core_r02_rsn_22;
	public static String core_r02_rsn_23;
	public static String core_r02_rsn_24;
	public static String core_r02_rsn_25;
	public static String core_r02_rsn_26;
	public static String core_r02_rsn_27;
	public static String core_r02_rsn_28;
	public static String core_r02_rsn_29;
	public static String core_r02_rsn_30;
	public static String core_r02_rsn_31;
	public static String core_r02_rsn_32;
	public static String core_r02_rsn_33;
	public static String core_r02_rsn_34;
	public static String core_r02_rsn_35;
	public static String core_r02_rsn_36;
	public static String core_r02_rsn_37;
	public static String core_r02_rsn_38;
	public static String core_r02_rsn_39;
	public static String core_r02_rsn_40;
	public static String core_r02_rsn_41;
	public static String core_r02_rsn_42;
	public static String core_r02_rsn_43;
	public static String core_r02_rsn_44;
	public static String core_r02_rsn_45;
	public static String core_r02_rsn_46;
	public static String core_r02_rsn_47;
	public static String core_r02_rsn_48;
	public static String core_r02_rsn_49;
	public static String core_r02_rsn_50;
	public static String core_r02_rsn_51;
	public static String core_r02_rsn_52;
	public static String core_r02_rsn_53;
	public static String core_r02_rsn_54;
	public static String core_r02_rsn_55;
	public static String core_r02_rsn_56;
	public static String core_r02_rsn_57;
	public static String core_r02_rsn_58;
	public static String core_r02_rsn_59;
	public static String core_r02_rsn_60;
	public static String core_r02_rsn_61;
	public static String core_r02_rsn_62;
	public static String core_r02_rsn_63;
	public static String core_r02_rsn_64;
	public static String core_r02_rsn_65;
	public static String core_r02_rsn_66;
	public static String core_r02_rsn_67;
	public static String core_r02_rsn_68;
	public static String core_r02_rsn_69;
	public static String core_r02_rsn_70;
	public static String core_r02_rsn_71;
	public static String core_r02_rsn_72;
	public static String core_r02_rsn_73;
	public static String core_r02_rsn_74;
	public static String core_r02_rsn_75;
	public static String core_r02_rsn_76;
	public static String core_r02_rsn_77;
	public static String core_r02_rsn_78;
	public static String core_r02_rsn_79;
	public static String core_r02_rsn_80;
	public static String core_r02_rsn_81;
	public static String core_r02_rsn_82;
	public static String core_r02_rsn_83;
	public static String core_r02_rsn_84;
	public static String core_r02_rsn_85;
	public static String core_r02_rsn_86;
	public static String core_r02_rsn_87;
	public static String core_r02_rsn_88;
	public static String core_r02_rsn_89;
	public static String core_r02_rsn_90;
	public static String core_r02_rsn_91;
	public static String core_r02_rsn_92;
	public static String core_r02_rsn_93;
	
	/**
	 * The core_rsn_ names run in steps of four from 0 to 160, then from 164 to 244. Each number is
	 * only a key suffix, so adding a text means adding both a field and a bundle key with the
	 * identical name.
	 */
	public static String core_rsn_0;
	public static String core_rsn_4;
	public static String core_rsn_8;
	public static String core_rsn_12;
	public static String core_rsn_16;
	public static String core_rsn_20;
	public static String core_rsn_24;
	public static String core_rsn_28;
	public static String core_rsn_32;
	public static String core_rsn_36;
	public static String core_rsn_40;
	public static String core_rsn_44;
	public static String core_rsn_48;
	public static String core_rsn_52;
	public static String core_rsn_56;
	public static String core_rsn_60;
	public static String core_rsn_64;
	public static String core_rsn_68;
	public static String core_rsn_72;
	public static String core_rsn_76;
	public static String core_rsn_80;
	public static String core_rsn_84;
	public static String core_rsn_88;
	public static String core_rsn_92;
	public static String core_rsn_96;
	public static String core_rsn_100;
	public static String core_rsn_104;
	public static String core_rsn_108;
	public static String core_rsn_112;
	public static String core_rsn_116;
	public static String core_rsn_120;
	public static String core_rsn_124;
	public static String core_rsn_128;
	public static String core_rsn_132;
	public static String core_rsn_136;
	public static String core_rsn_140;
	public static String core_rsn_144;
	public static String core_rsn_148;
	public static String core_rsn_152;
	public static String core_rsn_156;
	public static String core_rsn_160;
	/**
	 * 161 and 162 fall between the multiples of four; they are ordinary keys, looked up by their
	 * exact names like the rest.
	 */
	public static String core_rsn_161;
	public static String core_rsn_162;
	public static String core_rsn_164;
	public static String core_rsn_168;
	public static String core_rsn_172;
	public static String core_rsn_176;
	public static String core_rsn_180;
	public static String core_rsn_184;
	public static String core_rsn_188;
	public static String core_rsn_192;
	public static String core_rsn_196;
	public static String core_rsn_200;
	public static String core_rsn_204;
	public static String core_rsn_208;
	public static String core_rsn_212;
	public static String core_rsn_216;
	public static String core_rsn_220;
	public static String core_rsn_224;
	public static String core_rsn_228;
	public static String core_rsn_232;
	public static String core_rsn_236;
	public static String core_rsn_240;
	public static String core_rsn_244;
	/**
	 * From 244 the suffixes become consecutive up to 251, so the step of four no longer holds in
	 * this tail.
	 */
	public static String core_rsn_245;
	public static String core_rsn_246;
	public static String core_rsn_247;
	public static String core_rsn_248;
	public static String core_rsn_249;
	public static String core_rsn_250;
	public static String core_rsn_251;
	
	/**
	 * The core_start_ suffixes are two-digit, zero-padded strings, so core_start_04 and
	 * core_start_4 would be different keys.
	 */
	public static String core_start_04;
	public static String core_start_08;
	public static String core_start_12;
	public static String core_start_16;
	public static String core_start_20;
	public static String core_start_24;
	public static String core_start_28;
	public static String core_start_32;
	public static String core_start_36;
	public static String core_start_40;
	public static String core_start_44;
	public static String core_start_48;
	
	/**
	 * The core_msg_ keys start at 1000 and skip 1009; only the declared names receive a value.
	 */
	public static String core_msg_1000;
	public static String core_msg_1001;
	public static String core_msg_1002;
	public static String core_msg_1003;
	public static String core_msg_1004;
	public static String core_msg_1005;
	public static String core_msg_1006;
	public static String core_msg_1007;
	public static String core_msg_1008;
	public static String core_msg_1010;
	public static String core_msg_1011;
	public static String core_msg_1012;
	public static String core_msg_1013;
	public static String core_msg_1014;
	public static String core_msg_1015;
	public static String core_msg_1016;
	public static String core_msg_1017;
	
	public static String core_context_rsn_1;
	public static String core_context_rsn_2;
	
	/**
	 * core_saf04 and core_saf08 are standalone texts alongside their suffixed companions; the
	 * suffix after the second underscore is part of the key text.
	 */
	public static String core_saf04;
	public static String core_saf04_00;
	public static String core_saf04_04;
	public static String core_saf04_20;
	
	public static String core_saf08;
	public static String core_saf08_04;
	public static String core_saf08_08;
	/**
	 * Suffixes such as 0C and 1C include letters, so bundle keys must use this uppercase spelling
	 * exactly, because properties keys are case-sensitive.
	 */
	public static String core_saf08_0C;
	public static String core_saf08_14;
	public static String core_saf08_1C;
	public static String core_saf08_24;
	public static String core_saf08_34;



	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, ErrorMessages.class);
	}
}
