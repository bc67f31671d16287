package com.sankuai.waimai.router.generated;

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
        run("ServiceInit_aa2bcd0e888236758157e6ce4cc57745");
        run("ServiceInit_625b6c7e711e97756ccfff8f681cd6d7");
        // Adds VoiceBroadcastModule as a home page load service.
        run("ServiceInit_4e3a58347af4d6879d196e84a84b3cb1");
        run("ServiceInit_bf7d6db146979878ec8b89eb7b8e7af1");
        // Adds MessageModule under three interfaces at once.
        run("ServiceInit_5b79175280f1df8feae4a8ab27d6ff13");
        // Adds the poi FlutterModule under the key "PoiFlutterService".
        run("ServiceInit_52f7ab05988f36b9d422ec5f060e1e12");
        run("ServiceInit_e2d068f0665ec7bf0d74e7555433f7a2");
        // These two register URI annotation init classes of modules outside this program.
        run("ServiceInit_6bb9e2738a17b2fc8d4e12a2b788768f");
        run("ServiceInit_f666131367e1f857fe3814248f9107ed");
        // Register the user and the sign route tables, and the user services. Dropping either
        // table's call leaves its routes unregistered with ServiceLoader.
        run("ServiceInit_87c0aa33eaf4a144c8fc512708c02de2");
        run("ServiceInit_d9c7b3e20f36109a6924aa70937a9ea");
        run("ServiceInit_883bdfb3caa4868d0d6a554d8d68af08");
        // Adds EcoMiddleModule under four interfaces, including ILazyModule.
        run("ServiceInit_fede4cb3108e6f73c7882b44a24ec118");
        run("ServiceInit_f0604da47a1a1370c0df5b25943434e6");
        // Registers the largest set: bottom tabs, delay actions, permission, dialog and driver
        // auth services.
        run("ServiceInit_7a0d14b7ffe2cd019a3a6f7c29d20ffa");
    }

    /** Init classes are called by name, so one whose classes are not built is skipped. */
    private static void run(String name) {
        try {
            Class.forName("com.sankuai.waimai.router.generated.service." + name).getMethod("init").invoke(null);
        } catch (ClassNotFoundException e) {
            // not in this build
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}

