package cz.tellabex.tokeny;

public final class R {
    private R() {
    }

    public static final class color {
        public static int launcher_background = 0x7f020004;
        public static int window_background = 0x7f020009;

        private color() {
        }
    }

    public static final class drawable {
        public static int ic_launcher_foreground = 0x7f040006;
        public static int ic_launcher_monochrome = 0x7f040007;

        private drawable() {
        }
    }

    public static final class mipmap {
        public static int ic_launcher = 0x7f080000;

        private mipmap() {
        }
    }

    public static final class plurals {
        public static int chart_summary = 0x7f090000;
        public static int local_chart_summary = 0x7f090001;

        private plurals() {
        }
    }

    public static final class string {
        public static int action_back = 0x7f0a0000;
        public static int action_cancel = 0x7f0a0001;
        public static int action_close_sample = 0x7f0a0002;
        public static int action_confirm_delete = 0x7f0a0003;
        public static int action_confirm_save = 0x7f0a0004;
        public static int action_discard_import = 0x7f0a0005;
        public static int action_import_csv = 0x7f0a0006;
        public static int action_open_empty_sample = 0x7f0a0007;
        public static int action_open_free_sample = 0x7f0a0008;
        public static int action_open_import = 0x7f0a0009;
        public static int action_open_pro_sample = 0x7f0a000a;
        public static int action_remove_import = 0x7f0a000b;
        public static int action_retry = 0x7f0a000c;
        public static int action_why_sign_in = 0x7f0a000d;
        public static int alerts_off = 0x7f0a000e;
        public static int alerts_on = 0x7f0a000f;
        public static int app_name = 0x7f0a0013;
        public static int auth_gap_p1 = 0x7f0a0014;
        public static int auth_gap_p2 = 0x7f0a0015;
        public static int auth_gap_p3 = 0x7f0a0016;
        public static int auth_gap_p4 = 0x7f0a0017;
        public static int auth_gap_title = 0x7f0a0018;
        public static int banner_offline = 0x7f0a0019;
        public static int banner_sample = 0x7f0a001a;
        public static int budget_missing_empty = 0x7f0a001b;
        public static int budget_missing_free = 0x7f0a001c;
        public static int budget_missing_title = 0x7f0a001d;
        public static int budget_over = 0x7f0a001e;
        public static int budget_threshold = 0x7f0a001f;
        public static int budget_under = 0x7f0a0020;
        public static int budget_unset = 0x7f0a0021;
        public static int cd_back = 0x7f0a0029;
        public static int cd_currency = 0x7f0a002a;
        public static int cd_mark = 0x7f0a002b;
        public static int chart_empty = 0x7f0a002c;
        public static int clear_body = 0x7f0a002d;
        public static int clear_title = 0x7f0a002e;
        public static int confidence_high = 0x7f0a0031;
        public static int confidence_low = 0x7f0a0032;
        public static int confidence_medium = 0x7f0a0033;
        public static int confidence_none = 0x7f0a0034;
        public static int confidence_unknown = 0x7f0a0035;
        public static int currency_czk = 0x7f0a0036;
        public static int currency_usd = 0x7f0a0037;
        public static int empty_body = 0x7f0a003b;
        public static int empty_breakdown_body = 0x7f0a003c;
        public static int empty_breakdown_title = 0x7f0a003d;
        public static int empty_title = 0x7f0a003e;
        public static int error_body = 0x7f0a003f;
        public static int error_empty = 0x7f0a0040;
        public static int error_malformed = 0x7f0a0041;
        public static int error_not_utf8 = 0x7f0a0042;
        public static int error_title = 0x7f0a0043;
        public static int error_too_large = 0x7f0a0044;
        public static int error_too_many = 0x7f0a0045;
        public static int error_unreadable_file = 0x7f0a0046;
        public static int error_unrecognized = 0x7f0a0047;
        public static int forecast_crosses = 0x7f0a0048;
        public static int forecast_missing = 0x7f0a0049;
        public static int gate_offline = 0x7f0a004a;
        public static int gate_status_body = 0x7f0a004b;
        public static int gate_status_title = 0x7f0a004c;
        public static int gate_subtitle = 0x7f0a004d;
        public static int gate_title = 0x7f0a004e;
        public static int generated = 0x7f0a004f;
        public static int import_banner = 0x7f0a0050;
        public static int import_refresh = 0x7f0a0051;
        public static int label_alerts = 0x7f0a0053;
        public static int label_budget = 0x7f0a0054;
        public static int label_chart = 0x7f0a0055;
        public static int label_confidence = 0x7f0a0056;
        public static int label_days_observed = 0x7f0a0057;
        public static int label_forecast = 0x7f0a0058;
        public static int label_method = 0x7f0a0059;
        public static int label_models = 0x7f0a005a;
        public static int label_month = 0x7f0a005b;
        public static int label_previous = 0x7f0a005c;
        public static int label_providers = 0x7f0a005d;
        public static int label_range = 0x7f0a005e;
        public static int label_requests = 0x7f0a005f;
        public static int label_threshold = 0x7f0a0060;
        public static int label_today = 0x7f0a0061;
        public static int label_tokens = 0x7f0a0062;
        public static int last_activity = 0x7f0a0063;
        public static int loading_body = 0x7f0a0064;
        public static int loading_title = 0x7f0a0065;
        public static int local_all = 0x7f0a0066;
        public static int local_billing_body = 0x7f0a0067;
        public static int local_billing_title = 0x7f0a0068;
        public static int local_blank_name = 0x7f0a0069;
        public static int local_budget_body = 0x7f0a006a;
        public static int local_budget_title = 0x7f0a006b;
        public static int local_chart = 0x7f0a006c;
        public static int local_empty_rows = 0x7f0a006d;
        public static int local_focus = 0x7f0a006e;
        public static int local_models = 0x7f0a006f;
        public static int local_no_today = 0x7f0a0070;
        public static int local_previous = 0x7f0a0071;
        public static int local_providers = 0x7f0a0072;
        public static int local_sources = 0x7f0a0073;
        public static int local_span = 0x7f0a0074;
        public static int local_today = 0x7f0a0075;
        public static int local_usd_only = 0x7f0a0076;
        public static int method_weighted = 0x7f0a00b9;
        public static int nav_breakdown = 0x7f0a00ba;
        public static int nav_budget = 0x7f0a00bb;
        public static int nav_overview = 0x7f0a00bc;
        public static int no_activity = 0x7f0a00be;
        public static int preview_counts = 0x7f0a00c0;
        public static int preview_dupes = 0x7f0a00c1;
        public static int preview_format_openrouter = 0x7f0a00c2;
        public static int preview_format_usage = 0x7f0a00c3;
        public static int preview_intro = 0x7f0a00c4;
        public static int preview_no_pro = 0x7f0a00c5;
        public static int preview_none = 0x7f0a00c6;
        public static int preview_partial = 0x7f0a00c7;
        public static int preview_skip = 0x7f0a00c8;
        public static int preview_span = 0x7f0a00c9;
        public static int preview_title = 0x7f0a00ca;
        public static int preview_too_many = 0x7f0a00cb;
        public static int preview_usd_only = 0x7f0a00cc;
        public static int rate_fallback = 0x7f0a00cf;
        public static int rate_note = 0x7f0a00d0;
        public static int reading_body = 0x7f0a00d1;
        public static int reading_title = 0x7f0a00d2;
        public static int remaining = 0x7f0a00d3;
        public static int sample_plan_free = 0x7f0a00d4;
        public static int sample_plan_pro = 0x7f0a00d5;
        public static int skip_ambiguous_decimal = 0x7f0a00d7;
        public static int skip_bad_time = 0x7f0a00d8;
        public static int skip_currency = 0x7f0a00d9;
        public static int skip_field_too_long = 0x7f0a00da;
        public static int skip_id_too_long = 0x7f0a00db;
        public static int skip_missing_date = 0x7f0a00dc;
        public static int skip_missing_id = 0x7f0a00dd;
        public static int skip_unknown_product = 0x7f0a00de;
        public static int spent_of_budget = 0x7f0a00e0;
        public static int tz_note = 0x7f0a00ea;
        public static int unreadable_body = 0x7f0a00eb;
        public static int unreadable_title = 0x7f0a00ec;

        private string() {
        }
    }

    public static final class style {
        public static int Theme_Tokeny = 0x7f0b0009;

        private style() {
        }
    }

    public static final class xml {
        public static int backup_rules = 0x7f0d0000;
        public static int data_extraction_rules = 0x7f0d0001;
        public static int network_security_config = 0x7f0d0002;

        private xml() {
        }
    }
}
