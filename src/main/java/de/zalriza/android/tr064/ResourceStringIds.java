/*
 * Int constants named for texts used around call logs, external ports, contact numbers, email
 * kinds and paths. Their values rise by one in declaration order, and the class has no logic.
 */
package de.zalriza.android.tr064;

public final class ResourceStringIds {
	public static final int ssl_exeption_message = 2131034112;
	public static final int call_log_missed = 2131034113;
	public static final int call_log_incoming = 2131034114;
	public static final int call_log_outgoing = 2131034115;
	public static final int call_log_rejected = 2131034116;
	public static final int call_log_duration_fmt = 2131034117;
	public static final int call_log_count_fmt = 2131034118;
	/**
	 * The externport_ group has one constant for each suffix: fixedline, sip and mobile.
	 */
	public static final int externport_fixedline = 2131034119;
	public static final int externport_sip = 2131034120;
	public static final int externport_mobile = 2131034121;
	/**
	 * The contact_number_ group runs from home through memo, one constant for each number type
	 * named in its suffix.
	 */
	public static final int contact_number_home = 2131034122;
	public static final int contact_number_work = 2131034123;
	public static final int contact_number_mobile = 2131034124;
	public static final int contact_number_intern = 2131034125;
	public static final int contact_number_other = 2131034126;
	public static final int contact_number_fixedline = 2131034127;
	public static final int contact_number_fax_work = 2131034128;
	public static final int contact_number_fax_home = 2131034129;
	public static final int contact_number_gvoice = 2131034130;
	public static final int contact_number_pager = 2131034131;
	public static final int contact_number_memo = 2131034132;
	/**
	 * Three contact_email_ constants follow, then two contact_path_ constants and a final unknown.
	 */
	public static final int contact_email_private = 2131034133;
	public static final int contact_email_business = 2131034134;
	public static final int contact_email_other = 2131034135;
	public static final int contact_path_tam = 2131034136;
	public static final int contact_path_fax = 2131034137;
	public static final int unknown = 2131034138;
}
