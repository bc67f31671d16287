package com.sankuai.waimai.router.generated;

import com.sankuai.waimai.router.generated.service.ServiceInit_19aa17b49de8dac3d877a75f951bc6c3;
import com.sankuai.waimai.router.generated.service.ServiceInit_2be21862a9cb3e715fcf1cca3559cbfa;
import com.sankuai.waimai.router.generated.service.ServiceInit_30414eea4171671a3d6437bbc67597e3;
import com.sankuai.waimai.router.generated.service.ServiceInit_3d50ffad1638643d868c63d29c1b2205;
import com.sankuai.waimai.router.generated.service.ServiceInit_4e3a58347af4d6879d196e84a84b3cb1;
import com.sankuai.waimai.router.generated.service.ServiceInit_52f7ab05988f36b9d422ec5f060e1e12;
import com.sankuai.waimai.router.generated.service.ServiceInit_5902b77acd580ff2619767921ac7000f;
import com.sankuai.waimai.router.generated.service.ServiceInit_5b79175280f1df8feae4a8ab27d6ff13;
import com.sankuai.waimai.router.generated.service.ServiceInit_61dec09b8df7fdcf4d4536630042f80b;
import com.sankuai.waimai.router.generated.service.ServiceInit_625b6c7e711e97756ccfff8f681cd6d7;
import com.sankuai.waimai.router.generated.service.ServiceInit_65531bb5b122922f40b3bec4715af465;
import com.sankuai.waimai.router.generated.service.ServiceInit_66e0b8c7fbf525348e08097bbc0c44d;
import com.sankuai.waimai.router.generated.service.ServiceInit_6bb9e2738a17b2fc8d4e12a2b788768f;
import com.sankuai.waimai.router.generated.service.ServiceInit_7000deedd58001a76d903d909b5d2b5f;
import com.sankuai.waimai.router.generated.service.ServiceInit_7a0d14b7ffe2cd019a3a6f7c29d20ffa;
import com.sankuai.waimai.router.generated.service.ServiceInit_819485168ddf0f2c1f7ebbcc9394bd9b;
import com.sankuai.waimai.router.generated.service.ServiceInit_8c9555ac4f34b62983bbd23a4f63f6e8;
import com.sankuai.waimai.router.generated.service.ServiceInit_8f87fef5d89822c0a41e679a66d72b06;
import com.sankuai.waimai.router.generated.service.ServiceInit_96ff09875cf956fc74ede8c9483fcb1;
import com.sankuai.waimai.router.generated.service.ServiceInit_a30ee50afbcbca1cd4acf9f4a448c6df;
import com.sankuai.waimai.router.generated.service.ServiceInit_aa2bcd0e888236758157e6ce4cc57745;
import com.sankuai.waimai.router.generated.service.ServiceInit_bf7d6db146979878ec8b89eb7b8e7af1;
import com.sankuai.waimai.router.generated.service.ServiceInit_c44757dee879de3bfa740c0aa62fa28f;
import com.sankuai.waimai.router.generated.service.ServiceInit_cb5d276b62682216dce65ab2a6d433e9;
import com.sankuai.waimai.router.generated.service.ServiceInit_d47caea2755a0656b125b5b518cc9c41;
import com.sankuai.waimai.router.generated.service.ServiceInit_d548ace9427b4702cf214e7b5a6a758f;
import com.sankuai.waimai.router.generated.service.ServiceInit_deefa372bc907204fcfcefaf4bd86d05;
import com.sankuai.waimai.router.generated.service.ServiceInit_e2d068f0665ec7bf0d74e7555433f7a2;
import com.sankuai.waimai.router.generated.service.ServiceInit_e4188b5027fdc6f88b7f9730076d9505;
import com.sankuai.waimai.router.generated.service.ServiceInit_e627d8e1078cf2aa5752c4e469b127cb;
import com.sankuai.waimai.router.generated.service.ServiceInit_f0604da47a1a1370c0df5b25943434e6;
import com.sankuai.waimai.router.generated.service.ServiceInit_f666131367e1f857fe3814248f9107ed;
import com.sankuai.waimai.router.generated.service.ServiceInit_f74515254eec869d96cd26a5586e4db9;
import com.sankuai.waimai.router.generated.service.ServiceInit_f9cbcb2ca35d6e45deca92ba82734163;
import com.sankuai.waimai.router.generated.service.ServiceInit_fede4cb3108e6f73c7882b44a24ec118;

/**
 * Single entry point that fills the ServiceLoader registry by running every init class once, in
 * the listed order.
 */
public class ServiceLoaderInit {
    /**
     * A lookup made before this runs finds none of these mappings. Calling it twice repeats every
     * put. Among the init classes shown, no interface and key pair repeats. Several classes add
     * entries to the same interface under different keys, such as IActionUpdateConfiguration,
     * IModule and IHomePageLoadService.
     */
    public static void init() {
        ServiceInit_3d50ffad1638643d868c63d29c1b2205.init();
        ServiceInit_66e0b8c7fbf525348e08097bbc0c44d.init();
        ServiceInit_8f87fef5d89822c0a41e679a66d72b06.init();
        ServiceInit_aa2bcd0e888236758157e6ce4cc57745.init();
        ServiceInit_c44757dee879de3bfa740c0aa62fa28f.init();
        ServiceInit_2be21862a9cb3e715fcf1cca3559cbfa.init();
        ServiceInit_625b6c7e711e97756ccfff8f681cd6d7.init();
        // Adds VoiceBroadcastModule as a home page load service.
        ServiceInit_4e3a58347af4d6879d196e84a84b3cb1.init();
        ServiceInit_8c9555ac4f34b62983bbd23a4f63f6e8.init();
        ServiceInit_61dec09b8df7fdcf4d4536630042f80b.init();
        ServiceInit_bf7d6db146979878ec8b89eb7b8e7af1.init();
        ServiceInit_65531bb5b122922f40b3bec4715af465.init();
        // Adds MessageModule under three interfaces at once.
        ServiceInit_5b79175280f1df8feae4a8ab27d6ff13.init();
        // Adds the poi FlutterModule under the key "PoiFlutterService".
        ServiceInit_52f7ab05988f36b9d422ec5f060e1e12.init();
        // Needs no change for the card views: they are keyed by name inside their own init class.
        ServiceInit_e627d8e1078cf2aa5752c4e469b127cb.init();
        ServiceInit_e2d068f0665ec7bf0d74e7555433f7a2.init();
        ServiceInit_d548ace9427b4702cf214e7b5a6a758f.init();
        // Registers one of the two URI annotation init classes as a service. The other is
        // registered a few calls later.
        ServiceInit_6bb9e2738a17b2fc8d4e12a2b788768f.init();
        ServiceInit_f74515254eec869d96cd26a5586e4db9.init();
        // Registers the second URI annotation init class. Dropping either call leaves its routes
        // unregistered with ServiceLoader.
        ServiceInit_f666131367e1f857fe3814248f9107ed.init();
        ServiceInit_7000deedd58001a76d903d909b5d2b5f.init();
        ServiceInit_f9cbcb2ca35d6e45deca92ba82734163.init();
        // Adds EcoMiddleModule under four interfaces, including ILazyModule.
        ServiceInit_fede4cb3108e6f73c7882b44a24ec118.init();
        ServiceInit_5902b77acd580ff2619767921ac7000f.init();
        ServiceInit_a30ee50afbcbca1cd4acf9f4a448c6df.init();
        ServiceInit_d47caea2755a0656b125b5b518cc9c41.init();
        ServiceInit_f0604da47a1a1370c0df5b25943434e6.init();
        ServiceInit_e4188b5027fdc6f88b7f9730076d9505.init();
        ServiceInit_19aa17b49de8dac3d877a75f951bc6c3.init();
        // Registers the largest set: bottom tabs, delay actions, permission, dialog and driver
        // auth services.
        ServiceInit_7a0d14b7ffe2cd019a3a6f7c29d20ffa.init();
        ServiceInit_deefa372bc907204fcfcefaf4bd86d05.init();
        ServiceInit_cb5d276b62682216dce65ab2a6d433e9.init();
        ServiceInit_30414eea4171671a3d6437bbc67597e3.init();
        ServiceInit_96ff09875cf956fc74ede8c9483fcb1.init();
        ServiceInit_819485168ddf0f2c1f7ebbcc9394bd9b.init();
    }
}
