/*
 * Runs the static init of each imported ServiceInit class in a fixed sequence; each of those
 * records interface-to-implementation entries with the router's ServiceLoader. Nothing is returned
 * or kept here, and the only effect is the entries those calls leave in ServiceLoader.
 */
package com.sankuai.waimai.router.generated;

import com.sankuai.waimai.router.generated.service.ServiceInit_4e3a58347af4d6879d196e84a84b3cb1;
import com.sankuai.waimai.router.generated.service.ServiceInit_52f7ab05988f36b9d422ec5f060e1e12;
import com.sankuai.waimai.router.generated.service.ServiceInit_5b79175280f1df8feae4a8ab27d6ff13;
import com.sankuai.waimai.router.generated.service.ServiceInit_625b6c7e711e97756ccfff8f681cd6d7;
import com.sankuai.waimai.router.generated.service.ServiceInit_7a0d14b7ffe2cd019a3a6f7c29d20ffa;
import com.sankuai.waimai.router.generated.service.ServiceInit_87c0aa33eaf4a144c8fc512708c02de2;
import com.sankuai.waimai.router.generated.service.ServiceInit_883bdfb3caa4868d0d6a554d8d68af08;
import com.sankuai.waimai.router.generated.service.ServiceInit_aa2bcd0e888236758157e6ce4cc57745;
import com.sankuai.waimai.router.generated.service.ServiceInit_bf7d6db146979878ec8b89eb7b8e7af1;
import com.sankuai.waimai.router.generated.service.ServiceInit_d9c7b3e20f36109a6924aa70937a9ea;
import com.sankuai.waimai.router.generated.service.ServiceInit_e2d068f0665ec7bf0d74e7555433f7a2;
import com.sankuai.waimai.router.generated.service.ServiceInit_f0604da47a1a1370c0df5b25943434e6;
import com.sankuai.waimai.router.generated.service.ServiceInit_fede4cb3108e6f73c7882b44a24ec118;

public class ServiceLoaderInit {
    /**
     * Each call only adds entries, so calling init again repeats every put. An entry becomes
     * visible to lookups once the call that puts it has returned.
     */
    public static void init() {
        // The SyncChannelCmdModule registrations go in first, and the largest set, from
        // ServiceInit_7a0d14b7ffe2cd019a3a6f7c29d20ffa, goes in last.
        ServiceInit_aa2bcd0e888236758157e6ce4cc57745.init();
        ServiceInit_625b6c7e711e97756ccfff8f681cd6d7.init();
        ServiceInit_4e3a58347af4d6879d196e84a84b3cb1.init();
        ServiceInit_bf7d6db146979878ec8b89eb7b8e7af1.init();
        ServiceInit_5b79175280f1df8feae4a8ab27d6ff13.init();
        ServiceInit_52f7ab05988f36b9d422ec5f060e1e12.init();
        ServiceInit_e2d068f0665ec7bf0d74e7555433f7a2.init();
        // Register the user and the sign route tables, and the user services. Dropping either
        // table's call leaves its routes unregistered with ServiceLoader.
        ServiceInit_87c0aa33eaf4a144c8fc512708c02de2.init();
        ServiceInit_d9c7b3e20f36109a6924aa70937a9ea.init();
        ServiceInit_883bdfb3caa4868d0d6a554d8d68af08.init();
        ServiceInit_fede4cb3108e6f73c7882b44a24ec118.init();
        ServiceInit_f0604da47a1a1370c0df5b25943434e6.init();
        // This last call adds the app-level bottom tab, delay task, homepage, driver auth and two
        // route table entries.
        ServiceInit_7a0d14b7ffe2cd019a3a6f7c29d20ffa.init();
    }
}
