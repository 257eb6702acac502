/*
 * Maps this module's layout resource IDs to their binding classes so a view inflated from one of
 * those layouts can be bound. A layout resource ID is first turned into a small local number
 * through INTERNAL_LAYOUT_ID_LOOKUP. getDataBinder then switches on that number and checks the
 * root view's tag against a fixed string before building the binding. InnerLayoutIdLookup goes the
 * other way, from tag string to resource ID, and InnerBrLookup turns binding variable IDs into
 * their names. The two layout tables and the switch must list the same layouts with the same tag
 * strings to agree with one another.
 */
package com.jalmetro.call;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import unnamed.ActivityAboutBinding;
import unnamed.ActivityBuyCreditBinding;
import unnamed.ActivityDemoBinding;
import unnamed.ActivityDialingBinding;
import unnamed.ActivityFeedbackBinding;
import unnamed.ActivityLoginBinding;
import unnamed.ActivityMainBinding;
import unnamed.ActivityRewardRulesBinding;
import unnamed.ActivitySettingBinding;
import unnamed.ActivityTabBarBinding;
import unnamed.FragmentBasePagerBinding;
import unnamed.FragmentDetailBinding;
import unnamed.FragmentFormBinding;
import unnamed.FragmentMultiRvBinding;
import unnamed.FragmentNetworkBinding;
import unnamed.FragmentTabBar1Binding;
import unnamed.FragmentTabBar2Binding;
import unnamed.FragmentTabBar3Binding;
import unnamed.FragmentTabBar4Binding;
import unnamed.FragmentTabCallBinding;
import unnamed.FragmentTabCreditsBinding;
import unnamed.FragmentTabDialBinding;
import unnamed.FragmentViewpagerBinding;
import unnamed.ItemMultiHeadBinding;
import unnamed.ItemMultiRvLeftBinding;
import unnamed.ItemMultiRvRightBinding;
import unnamed.ItemNetworkBinding;
import unnamed.ItemViewpagerBinding;
import unnamed.LayoutToolbarBinding;
import unnamed.RecycleCallItemBinding;
import unnamed.RecycleKeyboardItemDialBinding;
import unnamed.RecycleKeyboardItemDialingBinding;

/**
 * All tables are static and filled in static initializers, so instances of this class hold no
 * state of their own.
 */
public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * Local numbers run from 1 to 32 with no gaps. 0 stays free because SparseIntArray.get returns 0
   * for a key it does not hold, and getDataBinder reads 0 as "not one of this module's layouts".
   */
  private static final int LAYOUT_ACTIVITYABOUT = 1;

  private static final int LAYOUT_ACTIVITYBUYCREDIT = 2;

  private static final int LAYOUT_ACTIVITYDEMO = 3;

  private static final int LAYOUT_ACTIVITYDIALING = 4;

  private static final int LAYOUT_ACTIVITYFEEDBACK = 5;

  private static final int LAYOUT_ACTIVITYLOGIN = 6;

  private static final int LAYOUT_ACTIVITYMAIN = 7;

  private static final int LAYOUT_ACTIVITYREWARDRULES = 8;

  private static final int LAYOUT_ACTIVITYSETTING = 9;

  private static final int LAYOUT_ACTIVITYTABBAR = 10;

  private static final int LAYOUT_FRAGMENTBASEPAGER = 11;

  private static final int LAYOUT_FRAGMENTDETAIL = 12;

  private static final int LAYOUT_FRAGMENTFORM = 13;

  private static final int LAYOUT_FRAGMENTMULTIRV = 14;

  private static final int LAYOUT_FRAGMENTNETWORK = 15;

  private static final int LAYOUT_FRAGMENTTABBAR1 = 16;

  private static final int LAYOUT_FRAGMENTTABBAR2 = 17;

  private static final int LAYOUT_FRAGMENTTABBAR3 = 18;

  private static final int LAYOUT_FRAGMENTTABBAR4 = 19;

  private static final int LAYOUT_FRAGMENTTABCALL = 20;

  private static final int LAYOUT_FRAGMENTTABCREDITS = 21;

  private static final int LAYOUT_FRAGMENTTABDIAL = 22;

  private static final int LAYOUT_FRAGMENTVIEWPAGER = 23;

  private static final int LAYOUT_ITEMMULTIHEAD = 24;

  private static final int LAYOUT_ITEMMULTIRVLEFT = 25;

  private static final int LAYOUT_ITEMMULTIRVRIGHT = 26;

  private static final int LAYOUT_ITEMNETWORK = 27;

  private static final int LAYOUT_ITEMVIEWPAGER = 28;

  private static final int LAYOUT_LAYOUTTOOLBAR = 29;

  private static final int LAYOUT_RECYCLECALLITEM = 30;

  private static final int LAYOUT_RECYCLEKEYBOARDITEMDIAL = 31;

  /**
   * Highest local number. It equals the count of layouts and the initial capacity given to both
   * layout tables.
   */
  private static final int LAYOUT_RECYCLEKEYBOARDITEMDIALING = 32;

  /**
   * Keyed by R.layout resource ID and valued by the local numbers above. Both getDataBinder forms
   * consult it before reading any tag.
   */
  public static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(32);

  static {
    // One entry per layout. A layout given a case in the switch but left out here would never
    // reach its case: the lookup would return 0 and getDataBinder would return null.
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.jalmetro.call.R.layout.activity_about, LAYOUT_ACTIVITYABOUT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.jalmetro.call.R.layout.activity_buy_credit, LAYOUT_ACTIVITYBUYCREDIT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.jalmetro.call.R.layout.activity_demo, LAYOUT_ACTIVITYDEMO);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.jalmetro.call.R.layout.activity_dialing, LAYOUT_ACTIVITYDIALING);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.jalmetro.call.R.layout.activity_feedback, LAYOUT_ACTIVITYFEEDBACK);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.jalmetro.call.R.layout.activity_login, LAYOUT_ACTIVITYLOGIN);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.jalmetro.call.R.layout.activity_main, LAYOUT_ACTIVITYMAIN);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.jalmetro.call.R.layout.activity_reward_rules, LAYOUT_ACTIVITYREWARDRULES);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.jalmetro.call.R.layout.activity_setting, LAYOUT_ACTIVITYSETTING);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.jalmetro.call.R.layout.activity_tab_bar, LAYOUT_ACTIVITYTABBAR);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.jalmetro.call.R.layout.fragment_base_pager, LAYOUT_FRAGMENTBASEPAGER);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.jalmetro.call.R.layout.fragment_detail, LAYOUT_FRAGMENTDETAIL);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.jalmetro.call.R.layout.fragment_form, LAYOUT_FRAGMENTFORM);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.jalmetro.call.R.layout.fragment_multi_rv, LAYOUT_FRAGMENTMULTIRV);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.jalmetro.call.R.layout.fragment_network, LAYOUT_FRAGMENTNETWORK);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.jalmetro.call.R.layout.fragment_tab_bar_1, LAYOUT_FRAGMENTTABBAR1);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.jalmetro.call.R.layout.fragment_tab_bar_2, LAYOUT_FRAGMENTTABBAR2);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.jalmetro.call.R.layout.fragment_tab_bar_3, LAYOUT_FRAGMENTTABBAR3);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.jalmetro.call.R.layout.fragment_tab_bar_4, LAYOUT_FRAGMENTTABBAR4);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.jalmetro.call.R.layout.fragment_tab_call, LAYOUT_FRAGMENTTABCALL);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.jalmetro.call.R.layout.fragment_tab_credits, LAYOUT_FRAGMENTTABCREDITS);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.jalmetro.call.R.layout.fragment_tab_dial, LAYOUT_FRAGMENTTABDIAL);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.jalmetro.call.R.layout.fragment_viewpager, LAYOUT_FRAGMENTVIEWPAGER);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.jalmetro.call.R.layout.item_multi_head, LAYOUT_ITEMMULTIHEAD);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.jalmetro.call.R.layout.item_multi_rv_left, LAYOUT_ITEMMULTIRVLEFT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.jalmetro.call.R.layout.item_multi_rv_right, LAYOUT_ITEMMULTIRVRIGHT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.jalmetro.call.R.layout.item_network, LAYOUT_ITEMNETWORK);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.jalmetro.call.R.layout.item_viewpager, LAYOUT_ITEMVIEWPAGER);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.jalmetro.call.R.layout.layout_toolbar, LAYOUT_LAYOUTTOOLBAR);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.jalmetro.call.R.layout.recycle_call_item, LAYOUT_RECYCLECALLITEM);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.jalmetro.call.R.layout.recycle_keyboard_item_dial, LAYOUT_RECYCLEKEYBOARDITEMDIAL);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.jalmetro.call.R.layout.recycle_keyboard_item_dialing, LAYOUT_RECYCLEKEYBOARDITEMDIALING);
  }

  /**
   * Returns a fresh list each call, holding new instances of six mappers from the base adapters
   * library and other modules. These cover layouts and binding variables defined outside this
   * module.
   */
  @Override
  public List<DataBinderMapper> collectDependencies() {
    // Capacity 6 matches the number of mappers added below.
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(6);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    result.add(new com.base.module.DataBinderMapperImpl());
    result.add(new com.didichuxing.doraemonkit.DataBinderMapperImpl());
    result.add(new me.tatarka.bindingcollectionadapter2.DataBinderMapperImpl());
    result.add(new me.tatarka.bindingcollectionadapter2.recyclerview.DataBinderMapperImpl());
    result.add(new me.tatarka.bindingcollectionadapter2.viewpager2.DataBinderMapperImpl());
    return result;
  }

  /**
   * Builds the binding for a single root view. It translates layoutId to its local number and
   * returns null if the layout is not one of this module's. Otherwise it requires a tag on the
   * view and compares it with the exact string for that layout. A missing tag throws
   * RuntimeException. A wrong tag throws IllegalArgumentException naming the layout and the tag
   * received, so a view from a different layout is never bound with the wrong class.
   */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // Example: R.layout.activity_about gives 1 and selects the first case, while an ID from
    // another module gives 0.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    // Only a positive local number belongs to this module. 0 skips straight to the null return at
    // the end without reading the tag.
    if(localizedLayoutId > 0) {
      // The tag is read once before the switch, so every known layout whose root lacks a tag fails
      // here with the same message rather than inside its case.
      final Object tag = view.getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      // Each case compares with equals against a fixed string, so a tag of another type, such as
      // an Integer, never matches and reaches that case's throw.
      switch(localizedLayoutId) {
        case  LAYOUT_ACTIVITYABOUT: {
          if ("layout/activity_about_0".equals(tag)) {
            return new ActivityAboutBinding(component, view);
          }
          // Reached for any tag other than the exact string, including the tag of another layout
          // in this module.
          throw new IllegalArgumentException("The tag for activity_about is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYBUYCREDIT: {
          if ("layout/activity_buy_credit_0".equals(tag)) {
            return new ActivityBuyCreditBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_buy_credit is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYDEMO: {
          if ("layout/activity_demo_0".equals(tag)) {
            return new ActivityDemoBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_demo is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYDIALING: {
          if ("layout/activity_dialing_0".equals(tag)) {
            return new ActivityDialingBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_dialing is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYFEEDBACK: {
          if ("layout/activity_feedback_0".equals(tag)) {
            return new ActivityFeedbackBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_feedback is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYLOGIN: {
          if ("layout/activity_login_0".equals(tag)) {
            return new ActivityLoginBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_login is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYMAIN: {
          if ("layout/activity_main_0".equals(tag)) {
            return new ActivityMainBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_main is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYREWARDRULES: {
          if ("layout/activity_reward_rules_0".equals(tag)) {
            return new ActivityRewardRulesBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_reward_rules is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYSETTING: {
          if ("layout/activity_setting_0".equals(tag)) {
            return new ActivitySettingBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_setting is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYTABBAR: {
          if ("layout/activity_tab_bar_0".equals(tag)) {
            return new ActivityTabBarBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_tab_bar is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTBASEPAGER: {
          if ("layout/fragment_base_pager_0".equals(tag)) {
            return new FragmentBasePagerBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_base_pager is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTDETAIL: {
          if ("layout/fragment_detail_0".equals(tag)) {
            return new FragmentDetailBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_detail is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTFORM: {
          if ("layout/fragment_form_0".equals(tag)) {
            return new FragmentFormBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_form is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTMULTIRV: {
          if ("layout/fragment_multi_rv_0".equals(tag)) {
            return new FragmentMultiRvBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_multi_rv is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTNETWORK: {
          if ("layout/fragment_network_0".equals(tag)) {
            return new FragmentNetworkBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_network is invalid. Received: " + tag);
        }
        // The digit in the layout name is kept inside the tag, so fragment_tab_bar_1 accepts only
        // layout/fragment_tab_bar_1_0 and rejects the tags of bars 2 to 4.
        case  LAYOUT_FRAGMENTTABBAR1: {
          if ("layout/fragment_tab_bar_1_0".equals(tag)) {
            return new FragmentTabBar1Binding(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_tab_bar_1 is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTTABBAR2: {
          if ("layout/fragment_tab_bar_2_0".equals(tag)) {
            return new FragmentTabBar2Binding(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_tab_bar_2 is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTTABBAR3: {
          if ("layout/fragment_tab_bar_3_0".equals(tag)) {
            return new FragmentTabBar3Binding(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_tab_bar_3 is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTTABBAR4: {
          if ("layout/fragment_tab_bar_4_0".equals(tag)) {
            return new FragmentTabBar4Binding(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_tab_bar_4 is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTTABCALL: {
          if ("layout/fragment_tab_call_0".equals(tag)) {
            return new FragmentTabCallBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_tab_call is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTTABCREDITS: {
          if ("layout/fragment_tab_credits_0".equals(tag)) {
            return new FragmentTabCreditsBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_tab_credits is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTTABDIAL: {
          if ("layout/fragment_tab_dial_0".equals(tag)) {
            return new FragmentTabDialBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_tab_dial is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTVIEWPAGER: {
          if ("layout/fragment_viewpager_0".equals(tag)) {
            return new FragmentViewpagerBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_viewpager is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMMULTIHEAD: {
          if ("layout/item_multi_head_0".equals(tag)) {
            return new ItemMultiHeadBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for item_multi_head is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMMULTIRVLEFT: {
          if ("layout/item_multi_rv_left_0".equals(tag)) {
            return new ItemMultiRvLeftBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for item_multi_rv_left is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMMULTIRVRIGHT: {
          if ("layout/item_multi_rv_right_0".equals(tag)) {
            return new ItemMultiRvRightBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for item_multi_rv_right is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMNETWORK: {
          if ("layout/item_network_0".equals(tag)) {
            return new ItemNetworkBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for item_network is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMVIEWPAGER: {
          if ("layout/item_viewpager_0".equals(tag)) {
            return new ItemViewpagerBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for item_viewpager is invalid. Received: " + tag);
        }
        case  LAYOUT_LAYOUTTOOLBAR: {
          if ("layout/layout_toolbar_0".equals(tag)) {
            return new LayoutToolbarBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for layout_toolbar is invalid. Received: " + tag);
        }
        case  LAYOUT_RECYCLECALLITEM: {
          if ("layout/recycle_call_item_0".equals(tag)) {
            return new RecycleCallItemBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for recycle_call_item is invalid. Received: " + tag);
        }
        case  LAYOUT_RECYCLEKEYBOARDITEMDIAL: {
          if ("layout/recycle_keyboard_item_dial_0".equals(tag)) {
            return new RecycleKeyboardItemDialBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for recycle_keyboard_item_dial is invalid. Received: " + tag);
        }
        // Last case. Because the static block stores only numbers 1 to 32, every value it puts in
        // the lookup has a case, and each case either returns or throws.
        case  LAYOUT_RECYCLEKEYBOARDITEMDIALING: {
          if ("layout/recycle_keyboard_item_dialing_0".equals(tag)) {
            return new RecycleKeyboardItemDialingBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for recycle_keyboard_item_dialing is invalid. Received: " + tag);
        }
      }
    }
    // Reached only when the lookup gives no positive local number for layoutId.
    return null;
  }

  /**
   * Variant for a layout bound over several root views. A null or empty array returns null at
   * once. For a known layout it still requires a tag on the first view and throws RuntimeException
   * if it is absent. The method has no case that builds a binding, so every input that does not
   * throw returns null.
   */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    // These checks come first so that views[0] below is never read from a null or empty array.
    if(views == null || views.length == 0) {
      return null;
    }
    // Same translation as the single-view form, so layouts from other modules skip the tag check
    // entirely.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      // Only the first view's tag is examined; the other entries are not read.
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
    }
    return null;
  }

  /**
   * Inverse of the tag checks in getDataBinder. It maps a tag such as layout/activity_main_0 to
   * R.layout.activity_main. A null tag and an unknown tag both give 0.
   */
  @Override
  public int getLayoutId(String tag) {
    // A null tag returns 0 without touching the map.
    if (tag == null) {
      return 0;
    }
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    // Returning a null Integer as int would throw NullPointerException on unboxing, so a missing
    // key is turned into 0 first.
    return tmpVal == null ? 0 : tmpVal;
  }

  /**
   * Gives the variable name for a binding variable ID from InnerBrLookup. IDs 0 to 3 give a name,
   * and any other ID gives null, because SparseArray.get returns null for an absent key.
   */
  @Override
  public String convertBrIdToString(int localId) {
    String tmpVal = InnerBrLookup.sKeys.get(localId);
    return tmpVal;
  }

  /**
   * Static table of binding variable names keyed by numeric ID. Being a nested class, it is
   * initialized on first use of sKeys rather than when the outer class loads. The private
   * constructor means it is only ever read through that field.
   */
  public static class InnerBrLookup {
    /**
     * Capacity 4 matches the four entries put below.
     */
    public static final SparseArray<String> sKeys = new SparseArray<String>(4);

    static {
      // ID 0 holds _all. The other names follow in alphabetical order with IDs 1 to 3.
      sKeys.put(0, "_all");
      sKeys.put(1, "adapter");
      sKeys.put(2, "toolbarViewModel");
      sKeys.put(3, "viewModel");
    }

    private InnerBrLookup() {}
  }

  /**
   * Maps each tag string to its R.layout ID, pairing the strings tested in getDataBinder with the
   * keys of INTERNAL_LAYOUT_ID_LOOKUP. As a nested class, its map is built when getLayoutId first
   * reads it, not when the outer class loads.
   */
  public static class InnerLayoutIdLookup {
    /**
     * Each key must match, character for character, the string the matching case in getDataBinder
     * accepts. Otherwise getLayoutId and getDataBinder would disagree about that layout.
     */
    public static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(32);

    static {
      // Example: layout/activity_about_0 maps to R.layout.activity_about, which
      // INTERNAL_LAYOUT_ID_LOOKUP then turns into local number 1.
      sKeys.put("layout/activity_about_0", com.jalmetro.call.R.layout.activity_about);
      sKeys.put("layout/activity_buy_credit_0", com.jalmetro.call.R.layout.activity_buy_credit);
      sKeys.put("layout/activity_demo_0", com.jalmetro.call.R.layout.activity_demo);
      sKeys.put("layout/activity_dialing_0", com.jalmetro.call.R.layout.activity_dialing);
      sKeys.put("layout/activity_feedback_0", com.jalmetro.call.R.layout.activity_feedback);
      sKeys.put("layout/activity_login_0", com.jalmetro.call.R.layout.activity_login);
      sKeys.put("layout/activity_main_0", com.jalmetro.call.R.layout.activity_main);
      sKeys.put("layout/activity_reward_rules_0", com.jalmetro.call.R.layout.activity_reward_rules);
      sKeys.put("layout/activity_setting_0", com.jalmetro.call.R.layout.activity_setting);
      sKeys.put("layout/activity_tab_bar_0", com.jalmetro.call.R.layout.activity_tab_bar);
      sKeys.put("layout/fragment_base_pager_0", com.jalmetro.call.R.layout.fragment_base_pager);
      sKeys.put("layout/fragment_detail_0", com.jalmetro.call.R.layout.fragment_detail);
      sKeys.put("layout/fragment_form_0", com.jalmetro.call.R.layout.fragment_form);
      sKeys.put("layout/fragment_multi_rv_0", com.jalmetro.call.R.layout.fragment_multi_rv);
      sKeys.put("layout/fragment_network_0", com.jalmetro.call.R.layout.fragment_network);
      // The tab bar tags differ only in their digit, so each of the four must be kept distinct
      // here and in the switch.
      sKeys.put("layout/fragment_tab_bar_1_0", com.jalmetro.call.R.layout.fragment_tab_bar_1);
      sKeys.put("layout/fragment_tab_bar_2_0", com.jalmetro.call.R.layout.fragment_tab_bar_2);
      sKeys.put("layout/fragment_tab_bar_3_0", com.jalmetro.call.R.layout.fragment_tab_bar_3);
      sKeys.put("layout/fragment_tab_bar_4_0", com.jalmetro.call.R.layout.fragment_tab_bar_4);
      sKeys.put("layout/fragment_tab_call_0", com.jalmetro.call.R.layout.fragment_tab_call);
      sKeys.put("layout/fragment_tab_credits_0", com.jalmetro.call.R.layout.fragment_tab_credits);
      sKeys.put("layout/fragment_tab_dial_0", com.jalmetro.call.R.layout.fragment_tab_dial);
      sKeys.put("layout/fragment_viewpager_0", com.jalmetro.call.R.layout.fragment_viewpager);
      sKeys.put("layout/item_multi_head_0", com.jalmetro.call.R.layout.item_multi_head);
      sKeys.put("layout/item_multi_rv_left_0", com.jalmetro.call.R.layout.item_multi_rv_left);
      sKeys.put("layout/item_multi_rv_right_0", com.jalmetro.call.R.layout.item_multi_rv_right);
      sKeys.put("layout/item_network_0", com.jalmetro.call.R.layout.item_network);
      sKeys.put("layout/item_viewpager_0", com.jalmetro.call.R.layout.item_viewpager);
      sKeys.put("layout/layout_toolbar_0", com.jalmetro.call.R.layout.layout_toolbar);
      sKeys.put("layout/recycle_call_item_0", com.jalmetro.call.R.layout.recycle_call_item);
      sKeys.put("layout/recycle_keyboard_item_dial_0", com.jalmetro.call.R.layout.recycle_keyboard_item_dial);
      // Last of 32 entries, one for each local number from 1 to 32.
      sKeys.put("layout/recycle_keyboard_item_dialing_0", com.jalmetro.call.R.layout.recycle_keyboard_item_dialing);
    }

    /**
     * Private constructor, since the class exists only to hold the static map.
     */
    private InnerLayoutIdLookup() {}
  }
}
