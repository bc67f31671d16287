package com.cytavel.middle.ph_car_middle_bundle.flutter

import com.cytavel.flutter.platform.android.flutterboost.FlutterHostActivity

/** Hosts the ride-hailing bundle's Flutter pages (POI search, common addresses). */
class PuHuiFlutterActivity : FlutterHostActivity()
