/*
 * Shows a fixed, built-in list of industry and sector labels, with a banner ad. onCreateView
 * creates the list and adapter, binds the views, attaches the click handler, fills the list, and
 * then loads the ad. Each row reuses StockListModel: the symbol field holds the industry and the
 * company field holds the sector. Tapping a row sends both labels to CategoryActivity. No database
 * or network data feeds this list; every entry is written out in loadData.
 */
package com.cysavel.doostock.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.cysavel.doostock.R;
import com.cysavel.doostock.activity.CategoryActivity;
import com.cysavel.doostock.adapter.GroupListAdapter;
import com.cysavel.doostock.model.StockListModel;

import java.util.ArrayList;

public class GroupFragment extends Fragment {

    /** UI Binding **/
    private AdView admobBannerGroup;
    private ListView lvIndustry;

    /** Parameter **/
    private GroupListAdapter groupListAdapter;
    /**
     * Backing list shared with groupListAdapter; loadData refills this same instance, so the
     * adapter sees the new rows without being rebuilt.
     */
    private ArrayList<StockListModel> listStock;



    /**
     * Creates the fragment with an empty argument bundle; the shown code never reads arguments.
     */
    public static GroupFragment newInstance() {
        Bundle args = new Bundle();
        GroupFragment fragment = new GroupFragment();
        fragment.setArguments(args);
        return fragment;
    }


    private void initView(View v) {
        admobBannerGroup = v.findViewById(R.id.admobBannerGroup);
        lvIndustry = v.findViewById(R.id.lvIndustry);
    }

    private void setupView() {
        lvIndustry.setAdapter(groupListAdapter);
        // The industry goes out as the "industry" extra and the sector as the "category" extra.
        // For example, the first row sends its industry label together with its first sector
        // label.
        lvIndustry.setOnItemClickListener((parent, view, position, id) -> {
            Intent intent = new Intent(getLifecycleActivity(), CategoryActivity.class);
            StockListModel list = (StockListModel) groupListAdapter.getItem(position);
            intent.putExtra("industry", list.getStrTvSymbol());
            intent.putExtra("category", list.getStrTvCompany());
            startActivity(intent);
            requireActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        });
    }

    /**
     * setupView attaches this adapter to the ListView, so initParam must run first; otherwise the
     * ListView would be given a null adapter and show nothing.
     */
    private void initParam() {
        listStock = new ArrayList<>();
        groupListAdapter = new GroupListAdapter(getLifecycleActivity(), listStock);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_group, container, false);
        initParam();
        initView(v);
        setupView();
        loadData();
        loadAdsGroup();
        return v;
    }


    /**
     * Builds a default ad request and loads it into the banner found in initView, so initView must
     * have run before this.
     */
    private void loadAdsGroup() {
        AdRequest adRequest = new AdRequest.Builder().build();
        admobBannerGroup.loadAd(adRequest);
    }

    /**
     * The list is cleared first so that repeated calls do not duplicate rows. Rows are added in
     * display order, grouped by industry: 8 groups of 3 to 7 sectors each (3+3+3+4+7+7+4+5 = 36),
     * plus one final standalone row, for 37 rows in all. Each group's last sector shares the same
     * catch-all label.
     */
    private void loadData() {
        listStock.clear();
        //Section 1: เกษตรและอุตสาหกรรมอาหาร
        listStock.add(new StockListModel("เกษตรและอุตสาหกรรมอาหาร", "ธุรกิจการเกษตร"));
        listStock.add(new StockListModel("เกษตรและอุตสาหกรรมอาหาร", "อาหารและเครื่องดื่ม"));
        listStock.add(new StockListModel("เกษตรและอุตสาหกรรมอาหาร", "อื่นๆ"));
        //Section 2: เทคโน
        listStock.add(new StockListModel("เทคโนโลยี", "ชิ้นส่วนอิเล็กทรอนิกส์"));
        listStock.add(new StockListModel("เทคโนโลยี", "เทคโนโลยีสารสนเทศและการสื่อสาร"));
        listStock.add(new StockListModel("เทคโนโลยี", "อื่นๆ"));
        //Section 3: ทรัพยาก
        listStock.add(new StockListModel("ทรัพยากร", "พลังงานและสาธารณูปโภค"));
        listStock.add(new StockListModel("ทรัพยากร", "เหมืองแร่"));
        listStock.add(new StockListModel("ทรัพยากร", "อื่นๆ"));
        //Section 4: ธุรกิจเงิน
        listStock.add(new StockListModel("ธุรกิจการเงิน", "เงินทุนและหลักทรัพย์"));
        listStock.add(new StockListModel("ธุรกิจการเงิน", "ธนาคาร"));
        listStock.add(new StockListModel("ธุรกิจการเงิน", "ประกันภัยและประกันชีวิต"));
        listStock.add(new StockListModel("ธุรกิจการเงิน", "อื่นๆ"));
        //Section 5: บริการ
        listStock.add(new StockListModel("บริการ", "การท่องเที่ยวและสันทนาการ"));
        listStock.add(new StockListModel("บริการ", "การแพทย์"));
        listStock.add(new StockListModel("บริการ", "ขนส่งและโลจิสติกส์"));
        listStock.add(new StockListModel("บริการ", "บริการเฉพาะกิจ"));
        listStock.add(new StockListModel("บริการ", "พาณิชย์"));
        listStock.add(new StockListModel("บริการ", "สื่อและสิ่งพิมพ์"));
        listStock.add(new StockListModel("บริการ", "อื่นๆ"));
        //Section 6: สินค้าอุตสาหกรม
        listStock.add(new StockListModel("สินค้าอุตสาหกรรม", "กระดาษและวัสดุการพิมพ์"));
        listStock.add(new StockListModel("สินค้าอุตสาหกรรม", "บรรจุภัณฑ์"));
        listStock.add(new StockListModel("สินค้าอุตสาหกรรม", "ปิโตรเคมีและเคมีภัณฑ์"));
        listStock.add(new StockListModel("สินค้าอุตสาหกรรม", "ยานยนต์"));
        listStock.add(new StockListModel("สินค้าอุตสาหกรรม", "วัสดุอุตสาหกรรมและเครื่องจักร"));
        listStock.add(new StockListModel("สินค้าอุตสาหกรรม", "เหล็ก"));
        listStock.add(new StockListModel("สินค้าอุตสาหกรรม", "อื่นๆ"));
        //Section 7: สินค้าอุปโภคบริโภ
        listStock.add(new StockListModel("สินค้าอุปโภคบริโภค", "ของใช้ในครัวเรือนและสำนักงาน"));
        listStock.add(new StockListModel("สินค้าอุปโภคบริโภค", "ของใช้ส่วนตัวและเวชภัณฑ์"));
        listStock.add(new StockListModel("สินค้าอุปโภคบริโภค", "แฟชั่น"));
        listStock.add(new StockListModel("สินค้าอุปโภคบริโภค", "อื่นๆ"));
        //Section 8: อสังหาริมทรัพย์และก่อสร้าง
        listStock.add(new StockListModel("อสังหาริมทรัพย์และก่อสร้าง", "กองทุนรวมอสังหาริมทรัพย์และกองทรัสต์เพื่อการลงทุนในอสังหาริมทรัพย์"));
        listStock.add(new StockListModel("อสังหาริมทรัพย์และก่อสร้าง", "บริการรับเหมาก่อสร้าง"));
        listStock.add(new StockListModel("อสังหาริมทรัพย์และก่อสร้าง", "พัฒนาอสังหาริมทรัพย์"));
        listStock.add(new StockListModel("อสังหาริมทรัพย์และก่อสร้าง", "วัสดุก่อสร้าง"));
        listStock.add(new StockListModel("อสังหาริมทรัพย์และก่อสร้าง", "อื่นๆ"));

        // This standalone row uses that shared catch-all label as its industry, and the
        // CategoryActivity extras are built the same way as for every other row.
        listStock.add(new StockListModel("อื่นๆ", "หมวดบริษัทจดทะเบียนที่อยู่ระหว่างฟื้นฟูการดำเนินงาน"));

        // From onCreateView this already runs on the UI thread; requireActivity throws if the
        // fragment is not attached to an activity.
        requireActivity().runOnUiThread(() -> groupListAdapter.notifyDataSetChanged());
    }

    //    ----- Method to get the activity ----
    private FragmentActivity getLifecycleActivity() {
        // getActivity returns null when the fragment is detached; the adapter and intents built
        // with this value assume an attached fragment.
        return getActivity();
    }
}
