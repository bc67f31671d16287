package com.cytavel.spdbpay;

public final class R {
	private R() {
	}

	public static final class anim {
		private anim() {
		}
	}

	public static final class attr {
		private attr() {
		}
	}

	public static final class bool {
		private bool() {
		}
	}

	public static final class color {
		private color() {
		}
	}

	public static final class dimen {
		private dimen() {
		}
	}

	public static final class drawable {
		private drawable() {
		}
	}

	public static final class id {
		private id() {
		}
	}

	public static final class integer {
		private integer() {
		}
	}

	public static final class layout {
		private layout() {
		}
	}

	public static final class string {
		private string() {
		}
	}

	public static final class style {
		private style() {
		}
	}

	public static final class styleable {
		private styleable() {
		}

		public static int[] ActionBar;

		public static int[] ActionBarLayout;

		public static int[] ActionMenuItemView;

		public static int[] ActionMenuView;

		public static int[] ActionMode;

		public static int[] ActivityChooserView;

		public static int[] AlertDialog;

		public static int[] AnimatedStateListDrawableCompat;

		public static int[] AnimatedStateListDrawableItem;

		public static int[] AnimatedStateListDrawableTransition;

		public static int[] AppCompatImageView;

		public static int[] AppCompatSeekBar;

		public static int[] AppCompatTextHelper;

		public static int[] AppCompatTextView;

		public static int[] AppCompatTheme;

		public static int[] ButtonBarLayout;

		public static int[] ColorStateListItem;

		public static int[] CompoundButton;

		public static int[] CoordinatorLayout;

		public static int[] CoordinatorLayout_Layout;

		public static int[] DrawerArrowToggle;

		public static int[] FontFamily;

		public static int[] FontFamilyFont;

		public static int[] GradientColor;

		public static int[] GradientColorItem;

		public static int[] LinearLayoutCompat;

		public static int[] LinearLayoutCompat_Layout;

		public static int[] ListPopupWindow;

		public static int[] MenuGroup;

		public static int[] MenuItem;

		public static int[] MenuView;

		public static int[] PopupWindow;

		public static int[] PopupWindowBackgroundState;

		public static int[] RecycleListView;

		public static int[] SearchView;

		public static int[] Spinner;

		public static int[] StateListDrawable;

		public static int[] StateListDrawableItem;

		public static int[] SwitchCompat;

		public static int[] TextAppearance;

		public static int[] Toolbar;

		public static int[] View;

		public static int[] ViewBackgroundHelper;

		public static int[] ViewStubCompat;
		static {
			ActionBar = new int[]{ 2130968728, 2130968731, 2130968732, 2130968902, 2130968903, 2130968904, 2130968905, 2130968906, 2130968907, 2130968936, 2130968955, 2130968956, 2130968988, 2130969129, 2130969134, 2130969372, 2130969373, 2130969381, 2130969411, 2130969454, 2130969678, 2130969743, 2130969806, 2130969823, 2130969824, 2130970202, 2130970205, 2130970321, 2130970332};
			ActionBarLayout = new int[]{ 16842931};
			ActionMenuItemView = new int[]{ 16843071};
			ActionMenuView = new int[]{};
			ActionMode = new int[]{ 2130968728, 2130968731, 2130968874, 2130969129, 2130970205, 2130970332};
			ActivityChooserView = new int[]{ 2130969010, 2130969413};
			AlertDialog = new int[]{ 16842994, 2130968803, 2130968804, 2130969645, 2130969647, 2130969738, 2130970050, 2130970052};
			AnimatedStateListDrawableCompat = new int[]{ 16843036, 16843156, 16843157, 16843158, 16843532, 16843533};
			AnimatedStateListDrawableItem = new int[]{ 16842960, 16843161};
			AnimatedStateListDrawableTransition = new int[]{ 16843161, 16843849, 16843850, 16843851};
			AppCompatImageView = new int[]{ 16843033, 2130970125, 2130970314, 2130970315};
			AppCompatSeekBar = new int[]{ 16843074, 2130970310, 2130970311, 2130970312};
			AppCompatTextHelper = new int[]{ 16842804, 16843117, 16843118, 16843119, 16843120, 16843666, 16843667};
			AppCompatTextView = new int[]{ 16842804, 2130968719, 2130968720, 2130968721, 2130968722, 2130968723, 2130969038, 2130969052, 2130969531, 2130969637, 2130970266};
			AppCompatTheme = new int[]{ 16842839, 16842926, 2130968597, 2130968598, 2130968599, 2130968600, 2130968601, 2130968602, 2130968603, 2130968604, 2130968605, 2130968606, 2130968607, 2130968608, 2130968609, 2130968611, 2130968612, 2130968613, 2130968614, 2130968615, 2130968616, 2130968617, 2130968618, 2130968619, 2130968620, 2130968621, 2130968622, 2130968623, 2130968624, 2130968625, 2130968626, 2130968627, 2130968630, 2130968633, 2130968634, 2130968635, 2130968636, 2130968718, 2130968759, 2130968797, 2130968798, 2130968799, 2130968800, 2130968801, 2130968805, 2130968806, 2130968834, 2130968840, 2130968883, 2130968884, 2130968885, 2130968886, 2130968887, 2130968888, 2130968889, 2130968890, 2130968891, 2130968893, 2130968916, 2130968945, 2130968950, 2130968951, 2130968960, 2130968962, 2130968970, 2130968971, 2130968983, 2130968984, 2130968986, 2130969372, 2130969408, 2130969643, 2130969644, 2130969658, 2130969659, 2130969660, 2130969661, 2130969662, 2130969663, 2130969664, 2130969771, 2130969772, 2130969773, 2130969805, 2130969807, 2130969882, 2130969887, 2130969888, 2130969889, 2130969996, 2130970002, 2130970016, 2130970017, 2130970121, 2130970122, 2130970219, 2130970277, 2130970278, 2130970279, 2130970280, 2130970282, 2130970283, 2130970284, 2130970285, 2130970289, 2130970290, 2130970335, 2130970336, 2130970337, 2130970338, 2130970422, 2130970476, 2130970477, 2130970478, 2130970479, 2130970480, 2130970481, 2130970482, 2130970483, 2130970484, 2130970485};
			ButtonBarLayout = new int[]{ 2130968694};
			ColorStateListItem = new int[]{ 16843173, 16843551, 2130968695};
			CompoundButton = new int[]{ 16843015, 2130968807, 2130968808};
			CoordinatorLayout = new int[]{ 2130969463, 2130970191};
			CoordinatorLayout_Layout = new int[]{ 16842931, 2130969535, 2130969536, 2130969538, 2130969585, 2130969598, 2130969599};
			DrawerArrowToggle = new int[]{ 2130968709, 2130968710, 2130968741, 2130968882, 2130968968, 2130969081, 2130970120, 2130970303};
			FontFamily = new int[]{ 2130969053, 2130969054, 2130969055, 2130969056, 2130969057, 2130969058, 2130969059};
			FontFamilyFont = new int[]{ 16844082, 16844083, 16844095, 16844143, 16844144, 2130969051, 2130969060, 2130969061, 2130969062, 2130970362};
			GradientColor = new int[]{ 16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265, 16843275, 16844048, 16844049, 16844050, 16844051};
			GradientColorItem = new int[]{ 16843173, 16844052};
			LinearLayoutCompat = new int[]{ 16842927, 16842948, 16843046, 16843047, 16843048, 2130968956, 2130968961, 2130969733, 2130970045};
			LinearLayoutCompat_Layout = new int[]{ 16842931, 16842996, 16842997, 16843137};
			ListPopupWindow = new int[]{ 16843436, 16843437};
			MenuGroup = new int[]{ 16842766, 16842960, 16843156, 16843230, 16843231, 16843232};
			MenuItem = new int[]{ 16842754, 16842766, 16842960, 16843014, 16843156, 16843230, 16843231, 16843233, 16843234, 16843235, 16843236, 16843237, 16843375, 2130968610, 2130968628, 2130968629, 2130968696, 2130968901, 2130969397, 2130969398, 2130969756, 2130970040, 2130970339};
			MenuView = new int[]{ 16842926, 16843052, 16843053, 16843054, 16843055, 16843056, 16843057, 2130969818, 2130970198};
			PopupWindow = new int[]{ 16843126, 16843465, 2130969764};
			PopupWindowBackgroundState = new int[]{ 2130970186};
			RecycleListView = new int[]{ 2130969765, 2130969768};
			SearchView = new int[]{ 16842970, 16843039, 16843296, 16843364, 2130968867, 2130968896, 2130968940, 2130969084, 2130969407, 2130969532, 2130969879, 2130969880, 2130969994, 2130969995, 2130970200, 2130970206, 2130970423};
			Spinner = new int[]{ 16842930, 16843126, 16843131, 16843362, 2130969806};
			StateListDrawable = new int[]{ 16843036, 16843156, 16843157, 16843158, 16843532, 16843533};
			StateListDrawableItem = new int[]{ 16843161};
			SwitchCompat = new int[]{ 16843044, 16843045, 16843074, 2130970049, 2130970123, 2130970214, 2130970216, 2130970220, 2130970306, 2130970307, 2130970308, 2130970359, 2130970360, 2130970361};
			TextAppearance = new int[]{ 16842901, 16842902, 16842903, 16842904, 16842906, 16842907, 16843105, 16843106, 16843107, 16843108, 16843692, 2130969052, 2130970266};
			Toolbar = new int[]{ 16842927, 16843072, 2130968802, 2130968877, 2130968878, 2130968902, 2130968903, 2130968904, 2130968905, 2130968906, 2130968907, 2130969678, 2130969679, 2130969724, 2130969741, 2130969742, 2130969806, 2130970202, 2130970203, 2130970204, 2130970321, 2130970324, 2130970325, 2130970326, 2130970327, 2130970328, 2130970329, 2130970330, 2130970331};
			View = new int[]{ 16842752, 16842970, 2130969766, 2130969767, 2130970302};
			ViewBackgroundHelper = new int[]{ 16842964, 2130968733, 2130968734};
			ViewStubCompat = new int[]{ 16842960, 16842994, 16842995};
		}
	}
}
