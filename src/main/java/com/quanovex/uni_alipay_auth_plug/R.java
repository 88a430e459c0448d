package com.quanovex.uni_alipay_auth_plug;

public final class R {

    public static final class string {
        public static final int alipay_sdk_version_is = 2131558439;
        public static final int auth_failed = 2131558441;
        public static final int auth_success = 2131558442;
        public static final int auth_with_alipay = 2131558443;
        public static final int check_sdk_version = 2131558444;
        public static final int confirm = 2131558445;
        public static final int demo_info_text = 2131558704;
        public static final int error = 2131558705;
        public static final int error_auth_missing_partner_appid_rsa_private_target_id = 2131558706;
        public static final int error_missing_appid_rsa_private = 2131558707;
        public static final int error_missing_global_partner_seller_rsa_private = 2131558708;
        public static final int error_missing_h5_pay_url = 2131558709;
        public static final int error_missing_hk_partner_seller_rsa_private = 2131558710;
        public static final int open_auth_scheme = 2131558736;
        public static final int pay_cross_border = 2131558737;
        public static final int pay_failed = 2131558738;
        public static final int pay_result = 2131558739;
        public static final int pay_success = 2131558740;
        public static final int pay_with_alipay = 2131558741;
        public static final int pay_with_alipay_hk = 2131558742;
        public static final int payment_inst_cn = 2131558743;
        public static final int payment_inst_hk = 2131558744;
        public static final int permission_already_granted = 2131558745;
        public static final int permission_granted = 2131558746;
        public static final int permission_rejected = 2131558747;
        public static final int web_to_native = 2131558774;

        private string() {
        }
    }

    public static final class xml {
        public static final int network_security_config = 2131755010;

        private xml() {
        }
    }

    private R() {
    }
}
