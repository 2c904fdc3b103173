/*
 * Translates Chinese place names and occupation descriptions into short string codes using two
 * fixed lookup tables. A static initializer fills both maps once, when the class is first
 * initialized. After that, two static getters read them with a plain HashMap lookup, and nothing
 * in the class changes the maps again. A name that is not stored as a key, in exactly the stored
 * spelling, yields null rather than an error, so callers have to handle null. The place table
 * holds province, city and district names in one flat namespace, so the suffix on a name decides
 * which entry matches, if any.
 */
package com.lenovo.lps.ukitool.service;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

/**
 * Holds only static state and static methods. Every caller shares the same two maps, and an
 * instance of the class carries nothing of its own.
 */
public class DataMapper {
	/**
	 * Maps a place name to a region code. A value is either a bare lowercase prefix such as "hk",
	 * or a prefix, a hyphen and six digits, such as "cn-110000" or "tw-100001". Each key holds one
	 * value, the last one put, but several keys may share a value. The map is private and never
	 * returned, so only the static block below writes to it.
	 */
	private static final Map<String, String> unitMapper = new HashMap<String, String>();
	/**
	 * Maps an occupation description to a lowercase English code such as "office-clerk". It has
	 * eleven entries, and both the keys and the values are all distinct, so a reverse lookup would
	 * be unambiguous for this table.
	 */
	private static final Map<String, String> careerMapper = new HashMap<String, String>();
	static {
		// Province-level names come first. Keys are matched exactly, with no trimming or
		// normalisation. "北京市" gives "cn-110000", while "北京" is not a key at all, so
		// getAdminunitId returns null for it.
		unitMapper.put("北京市", "cn-110000");
		unitMapper.put("天津市", "cn-120000");
		unitMapper.put("河北省", "cn-130000");
		unitMapper.put("山西省", "cn-140000");
		// This key has no 省 or 市 suffix, and the same holds for "广西", "新疆", "宁夏" and "西藏" below. A
		// caller must pass these names in this short form, because a version with an added suffix
		// finds no key and yields null.
		unitMapper.put("内蒙古", "cn-150000");
		unitMapper.put("辽宁省", "cn-210000");
		unitMapper.put("吉林省", "cn-220000");
		unitMapper.put("黑龙江", "cn-230000");
		unitMapper.put("上海市", "cn-310000");
		unitMapper.put("江苏省", "cn-320000");
		unitMapper.put("浙江省", "cn-330000");
		unitMapper.put("安徽省", "cn-340000");
		unitMapper.put("福建省", "cn-350000");
		unitMapper.put("江西省", "cn-360000");
		unitMapper.put("山东省", "cn-370000");
		unitMapper.put("河南省", "cn-410000");
		unitMapper.put("湖北省", "cn-420000");
		unitMapper.put("湖南省", "cn-430000");
		unitMapper.put("广东省", "cn-440000");
		unitMapper.put("海南省", "cn-460000");
		unitMapper.put("广西", "cn-450000");
		unitMapper.put("甘肃省", "cn-620000");
		unitMapper.put("陕西省", "cn-610000");
		unitMapper.put("新疆", "cn-650000");
		unitMapper.put("青海省", "cn-630000");
		unitMapper.put("宁夏", "cn-640000");
		unitMapper.put("重庆市", "cn-500000");
		unitMapper.put("四川省", "cn-510000");
		unitMapper.put("贵州省", "cn-520000");
		unitMapper.put("云南省", "cn-530000");
		unitMapper.put("西藏", "cn-540000");
		// These three values are bare two-letter codes with no hyphen or digits. Code that splits
		// a returned value on "-" gets a single part for them, unlike every "cn-" value.
		unitMapper.put("台湾省", "tw");
		unitMapper.put("澳门", "mo");
		unitMapper.put("香港", "hk");
		// City entries begin here. Their codes share leading digits with a province entry above:
		// 邯郸市 gives "cn-130400" and 河北省 gives "cn-130000", so both start with "cn-13". The map
		// itself records no parent link, so a caller wanting a city's province must derive it from
		// the code, not from the table.
		unitMapper.put("邯郸市", "cn-130400");
		unitMapper.put("石家庄市", "cn-130100");
		unitMapper.put("保定市", "cn-130600");
		unitMapper.put("张家口市", "cn-130700");
		unitMapper.put("承德市", "cn-130800");
		unitMapper.put("唐山市", "cn-130200");
		unitMapper.put("廊坊市", "cn-131000");
		unitMapper.put("沧州市", "cn-130900");
		unitMapper.put("衡水市", "cn-131100");
		unitMapper.put("邢台市", "cn-130500");
		unitMapper.put("秦皇岛市", "cn-130300");
		unitMapper.put("朔州市", "cn-140600");
		unitMapper.put("忻州市", "cn-140900");
		unitMapper.put("太原市", "cn-140100");
		unitMapper.put("大同市", "cn-140200");
		unitMapper.put("阳泉市", "cn-140300");
		unitMapper.put("晋中市", "cn-140700");
		unitMapper.put("长治市", "cn-140400");
		unitMapper.put("晋城市", "cn-140500");
		unitMapper.put("临汾市", "cn-141000");
		unitMapper.put("吕梁市", "cn-141100");
		unitMapper.put("运城市", "cn-140800");
		unitMapper.put("沈阳市", "cn-210100");
		unitMapper.put("铁岭市", "cn-211200");
		unitMapper.put("大连市", "cn-210200");
		unitMapper.put("鞍山市", "cn-210300");
		unitMapper.put("抚顺市", "cn-210400");
		unitMapper.put("本溪市", "cn-210500");
		unitMapper.put("丹东市", "cn-210600");
		unitMapper.put("锦州市", "cn-210700");
		unitMapper.put("营口市", "cn-210800");
		// Not every city code ends in "00". This one is "cn-210921", and others such as 芜湖市 with
		// "cn-340221" follow the same pattern. Code comparing or parsing values must not assume a
		// fixed trailing form.
		unitMapper.put("阜新市", "cn-210921");
		unitMapper.put("辽阳市", "cn-211021");
		// 朝阳市 and the district key "朝阳区" further down are separate keys with different codes,
		// "cn-211300" versus "cn-110105". Passing the name without either suffix, "朝阳", matches
		// neither and returns null.
		unitMapper.put("朝阳市", "cn-211300");
		unitMapper.put("盘锦市", "cn-211100");
		unitMapper.put("葫芦岛市", "cn-211400");
		unitMapper.put("长春市", "cn-220100");
		// Here the city key differs from the province key above only by its suffix ("吉林市" versus
		// "吉林省"). Both keys exist, each with its own code.
		unitMapper.put("吉林市", "cn-220200");
		// From here on, several keys are stored without a trailing 市, for example "延边", "齐齐哈尔",
		// "连云港" and "马鞍山". The lookup string must omit the suffix too. "延边市" returns null even
		// though "延边" is present.
		unitMapper.put("延边", "cn-222400");
		unitMapper.put("四平市", "cn-220300");
		unitMapper.put("通化市", "cn-220500");
		unitMapper.put("白城市", "cn-220800");
		unitMapper.put("辽源市", "cn-220400");
		unitMapper.put("松原市", "cn-220700");
		unitMapper.put("白山市", "cn-220600");
		unitMapper.put("哈尔滨市", "cn-230100");
		unitMapper.put("齐齐哈尔", "cn-230200");
		unitMapper.put("鸡西市", "cn-230300");
		unitMapper.put("牡丹江市", "cn-231000");
		unitMapper.put("七台河市", "cn-230900");
		unitMapper.put("佳木斯市", "cn-230800");
		unitMapper.put("鹤岗市", "cn-230400");
		unitMapper.put("双鸭山市", "cn-230500");
		unitMapper.put("绥化市", "cn-231200");
		unitMapper.put("黑河市", "cn-231100");
		unitMapper.put("大兴安岭", "cn-232700");
		unitMapper.put("伊春市", "cn-230700");
		unitMapper.put("大庆市", "cn-230600");
		unitMapper.put("南京市", "cn-320100");
		unitMapper.put("无锡市", "cn-320200");
		unitMapper.put("镇江市", "cn-321100");
		unitMapper.put("苏州市", "cn-320500");
		unitMapper.put("南通市", "cn-320600");
		unitMapper.put("扬州市", "cn-321000");
		unitMapper.put("盐城市", "cn-320900");
		unitMapper.put("徐州市", "cn-320300");
		unitMapper.put("淮安市", "cn-320800");
		unitMapper.put("连云港", "cn-320700");
		unitMapper.put("常州市", "cn-320400");
		unitMapper.put("泰州市", "cn-321200");
		unitMapper.put("宿迁市", "cn-321300");
		unitMapper.put("舟山市", "cn-330900");
		unitMapper.put("衢州市", "cn-330800");
		unitMapper.put("杭州市", "cn-330100");
		unitMapper.put("湖州市", "cn-330500");
		unitMapper.put("嘉兴市", "cn-330400");
		unitMapper.put("宁波市", "cn-330200");
		unitMapper.put("绍兴市", "cn-330600");
		unitMapper.put("温州市", "cn-330300");
		unitMapper.put("丽水市", "cn-331100");
		unitMapper.put("金华市", "cn-330700");
		unitMapper.put("台州市", "cn-331000");
		unitMapper.put("合肥市", "cn-340100");
		unitMapper.put("芜湖市", "cn-340221");
		unitMapper.put("蚌埠市", "cn-340300");
		unitMapper.put("淮南市", "cn-340400");
		unitMapper.put("马鞍山", "cn-340500");
		unitMapper.put("淮北市", "cn-340600");
		unitMapper.put("铜陵市", "cn-340721");
		unitMapper.put("安庆市", "cn-340800");
		unitMapper.put("黄山市", "cn-341003");
		unitMapper.put("滁州市", "cn-341100");
		unitMapper.put("阜阳市", "cn-341200");
		unitMapper.put("宿州市", "cn-341300");
		unitMapper.put("巢湖市", "cn-341400");
		unitMapper.put("六安市", "cn-341500");
		unitMapper.put("亳州市", "cn-341600");
		unitMapper.put("池州市", "cn-341700");
		unitMapper.put("宣城市", "cn-341800");
		unitMapper.put("福州市", "cn-350100");
		unitMapper.put("厦门市", "cn-350200");
		unitMapper.put("宁德市", "cn-350900");
		unitMapper.put("莆田市", "cn-350300");
		unitMapper.put("泉州市", "cn-350500");
		unitMapper.put("漳州市", "cn-350600");
		unitMapper.put("龙岩市", "cn-350800");
		unitMapper.put("三明市", "cn-350400");
		unitMapper.put("南平市", "cn-350700");
		unitMapper.put("鹰潭市", "cn-360600");
		unitMapper.put("新余市", "cn-360500");
		unitMapper.put("南昌市", "cn-360121");
		unitMapper.put("九江市", "cn-360400");
		unitMapper.put("上饶市", "cn-361100");
		unitMapper.put("抚州市", "cn-361000");
		unitMapper.put("宜春市", "cn-360900");
		unitMapper.put("吉安市", "cn-360800");
		unitMapper.put("赣州市", "cn-360700");
		unitMapper.put("景德镇", "cn-360200");
		unitMapper.put("萍乡市", "cn-360300");
		unitMapper.put("菏泽市", "cn-371700");
		unitMapper.put("济南市", "cn-370100");
		unitMapper.put("青岛市", "cn-370200");
		unitMapper.put("淄博市", "cn-370300");
		unitMapper.put("德州市", "cn-371400");
		unitMapper.put("烟台市", "cn-370600");
		unitMapper.put("潍坊市", "cn-370700");
		unitMapper.put("济宁市", "cn-370800");
		unitMapper.put("泰安市", "cn-370900");
		unitMapper.put("临沂市", "cn-371300");
		unitMapper.put("滨州市", "cn-371600");
		unitMapper.put("东营市", "cn-370500");
		unitMapper.put("威海市", "cn-371000");
		unitMapper.put("枣庄市", "cn-370400");
		unitMapper.put("日照市", "cn-371100");
		unitMapper.put("莱芜市", "cn-371200");
		unitMapper.put("聊城市", "cn-371500");
		unitMapper.put("商丘市", "cn-411400");
		unitMapper.put("郑州市", "cn-410100");
		unitMapper.put("安阳市", "cn-410522");
		unitMapper.put("新乡市", "cn-410700");
		unitMapper.put("许昌市", "cn-411000");
		unitMapper.put("平顶山", "cn-410400");
		unitMapper.put("信阳市", "cn-411500");
		unitMapper.put("南阳市", "cn-411300");
		unitMapper.put("开封市", "cn-410200");
		unitMapper.put("洛阳市", "cn-410300");
		unitMapper.put("济源市", "cn-419001");
		unitMapper.put("焦作市", "cn-410800");
		unitMapper.put("鹤壁市", "cn-410600");
		unitMapper.put("濮阳市", "cn-410900");
		unitMapper.put("周口市", "cn-411600");
		unitMapper.put("漯河市", "cn-411100");
		unitMapper.put("驻马店", "cn-411700");
		unitMapper.put("三门峡", "cn-411200");
		unitMapper.put("武汉市", "cn-420100");
		unitMapper.put("襄樊市", "cn-420600");
		unitMapper.put("鄂州市", "cn-420700");
		unitMapper.put("孝感市", "cn-420900");
		unitMapper.put("黄冈市", "cn-421100");
		unitMapper.put("黄石市", "cn-420200");
		unitMapper.put("咸宁市", "cn-421200");
		unitMapper.put("荆州市", "cn-421000");
		unitMapper.put("宜昌市", "cn-420500");
		unitMapper.put("恩施", "cn-422800");
		unitMapper.put("神农架", "cn-429021");
		unitMapper.put("十堰市", "cn-420300");
		unitMapper.put("随州市", "cn-421300");
		unitMapper.put("荆门市", "cn-420800");
		unitMapper.put("仙桃市", "cn-429004");
		unitMapper.put("天门市", "cn-429006");
		unitMapper.put("潜江市", "cn-429005");
		unitMapper.put("岳阳市", "cn-430621");
		unitMapper.put("长沙市", "cn-430100");
		unitMapper.put("湘潭市", "cn-430300");
		unitMapper.put("株洲市", "cn-430200");
		unitMapper.put("衡阳市", "cn-430400");
		unitMapper.put("郴州市", "cn-431000");
		unitMapper.put("常德市", "cn-430700");
		unitMapper.put("益阳市", "cn-430900");
		unitMapper.put("娄底市", "cn-431300");
		unitMapper.put("邵阳市", "cn-430523");
		unitMapper.put("湘西", "cn-433100");
		unitMapper.put("张家界", "cn-430800");
		unitMapper.put("怀化市", "cn-431200");
		unitMapper.put("永州市", "cn-431100");
		unitMapper.put("广州市", "cn-440100");
		unitMapper.put("汕尾市", "cn-441500");
		unitMapper.put("阳江市", "cn-441700");
		unitMapper.put("揭阳市", "cn-445200");
		unitMapper.put("茂名市", "cn-440900");
		unitMapper.put("惠州市", "cn-441300");
		unitMapper.put("江门市", "cn-440700");
		unitMapper.put("韶关市", "cn-440200");
		unitMapper.put("梅州市", "cn-441400");
		unitMapper.put("汕头市", "cn-440500");
		unitMapper.put("深圳市", "cn-440300");
		unitMapper.put("珠海市", "cn-440400");
		unitMapper.put("佛山市", "cn-440600");
		unitMapper.put("肇庆市", "cn-441200");
		unitMapper.put("湛江市", "cn-440800");
		unitMapper.put("中山市", "cn-442000");
		unitMapper.put("河源市", "cn-441600");
		unitMapper.put("清远市", "cn-441800");
		unitMapper.put("云浮市", "cn-445300");
		unitMapper.put("潮州市", "cn-445100");
		unitMapper.put("东莞市", "cn-441900");
		unitMapper.put("兰州市", "cn-620100");
		unitMapper.put("金昌市", "cn-620300");
		unitMapper.put("白银市", "cn-620400");
		unitMapper.put("天水市", "cn-620500");
		unitMapper.put("嘉峪关市", "cn-620200");
		unitMapper.put("武威市", "cn-620600");
		unitMapper.put("张掖市", "cn-620700");
		unitMapper.put("平凉市", "cn-620800");
		unitMapper.put("酒泉市", "cn-620900");
		unitMapper.put("庆阳市", "cn-621000");
		unitMapper.put("定西市", "cn-621100");
		unitMapper.put("陇南市", "cn-621200");
		unitMapper.put("临夏", "cn-622900");
		unitMapper.put("甘南", "cn-623000");
		unitMapper.put("成都市", "cn-510100");
		unitMapper.put("攀枝花", "cn-510400");
		unitMapper.put("自贡市", "cn-510300");
		unitMapper.put("绵阳市", "cn-510700");
		unitMapper.put("南充市", "cn-511300");
		unitMapper.put("达州市", "cn-511700");
		unitMapper.put("遂宁市", "cn-510900");
		unitMapper.put("广安市", "cn-511600");
		unitMapper.put("巴中市", "cn-511900");
		unitMapper.put("泸州市", "cn-510500");
		unitMapper.put("宜宾市", "cn-511500");
		unitMapper.put("资阳市", "cn-512000");
		unitMapper.put("内江市", "cn-511000");
		unitMapper.put("乐山市", "cn-511100");
		unitMapper.put("眉山市", "cn-511400");
		unitMapper.put("凉山", "cn-513400");
		unitMapper.put("雅安市", "cn-511800");
		unitMapper.put("甘孜", "cn-513328");
		unitMapper.put("阿坝", "cn-513200");
		unitMapper.put("德阳市", "cn-510600");
		unitMapper.put("广元市", "cn-510800");
		unitMapper.put("贵阳市", "cn-520100");
		unitMapper.put("遵义市", "cn-520321");
		unitMapper.put("安顺市", "cn-520400");
		unitMapper.put("黔南", "cn-522700");
		unitMapper.put("黔东南", "cn-522600");
		unitMapper.put("铜仁", "cn-522200");
		unitMapper.put("毕节", "cn-522401");
		unitMapper.put("六盘水", "cn-520200");
		unitMapper.put("黔西南", "cn-522300");
		// These entries come after the Guizhou group, yet their codes share "cn-46" with the 海南省
		// entry. Insertion order therefore does not group keys by prefix. Order also has no effect
		// on lookups, since a HashMap finds a key by its hash, whatever the put sequence.
		unitMapper.put("海口市", "cn-460100");
		unitMapper.put("三亚市", "cn-460200");
		unitMapper.put("五指山市", "cn-469001");
		unitMapper.put("琼海市", "cn-469002");
		unitMapper.put("儋州市", "cn-469003");
		unitMapper.put("文昌市", "cn-469005");
		unitMapper.put("万宁市", "cn-469006");
		unitMapper.put("东方市", "cn-469007");
		unitMapper.put("澄迈县", "cn-469023");
		unitMapper.put("定安县", "cn-469021");
		unitMapper.put("屯昌县", "cn-469022");
		unitMapper.put("临高县", "cn-469024");
		unitMapper.put("白沙", "cn-469025");
		unitMapper.put("昌江", "cn-469026");
		unitMapper.put("乐东", "cn-469027");
		unitMapper.put("陵水", "cn-469028");
		unitMapper.put("保亭", "cn-469029");
		unitMapper.put("琼中", "cn-469030");
		unitMapper.put("西双版纳", "cn-532800");
		unitMapper.put("德宏", "cn-533100");
		unitMapper.put("昭通市", "cn-530600");
		unitMapper.put("昆明市", "cn-530100");
		unitMapper.put("大理", "cn-532900");
		unitMapper.put("红河", "cn-532500");
		unitMapper.put("曲靖市", "cn-530300");
		unitMapper.put("保山市", "cn-530500");
		unitMapper.put("文山", "cn-532600");
		unitMapper.put("玉溪市", "cn-530400");
		unitMapper.put("楚雄", "cn-532300");
		unitMapper.put("普洱市", "cn-530800");
		unitMapper.put("临沧市", "cn-530900");
		unitMapper.put("怒江", "cn-533300");
		unitMapper.put("迪庆", "cn-533400");
		unitMapper.put("丽江市", "cn-530700");
		unitMapper.put("海北", "cn-632200");
		unitMapper.put("西宁市", "cn-630100");
		unitMapper.put("海东", "cn-632100");
		unitMapper.put("黄南", "cn-632300");
		// This key is the same name as the province key "海南省" without its suffix, but it holds a
		// different value. A caller passing just "海南" gets this entry, not a province lookup.
		unitMapper.put("海南", "cn-632500");
		unitMapper.put("果洛", "cn-632600");
		unitMapper.put("玉树", "cn-632700");
		unitMapper.put("海西", "cn-632800");
		unitMapper.put("西安市", "cn-610100");
		unitMapper.put("咸阳市", "cn-610400");
		unitMapper.put("延安市", "cn-610600");
		unitMapper.put("榆林市", "cn-610800");
		unitMapper.put("渭南市", "cn-610500");
		unitMapper.put("商洛市", "cn-611000");
		unitMapper.put("安康市", "cn-610900");
		unitMapper.put("汉中市", "cn-610700");
		unitMapper.put("宝鸡市", "cn-610300");
		unitMapper.put("铜川市", "cn-610200");
		unitMapper.put("防城港", "cn-450600");
		unitMapper.put("南宁市", "cn-450100");
		unitMapper.put("崇左市", "cn-451400");
		unitMapper.put("来宾市", "cn-451300");
		unitMapper.put("柳州市", "cn-450200");
		unitMapper.put("桂林市", "cn-450300");
		unitMapper.put("梧州市", "cn-450400");
		unitMapper.put("贺州市", "cn-451100");
		unitMapper.put("贵港市", "cn-450800");
		unitMapper.put("玉林市", "cn-450900");
		unitMapper.put("百色市", "cn-451000");
		unitMapper.put("钦州市", "cn-450700");
		unitMapper.put("河池市", "cn-451200");
		unitMapper.put("北海市", "cn-450500");
		unitMapper.put("拉萨市", "cn-540100");
		unitMapper.put("日喀则", "cn-542301");
		unitMapper.put("山南", "cn-542200");
		unitMapper.put("林芝", "cn-542621");
		unitMapper.put("昌都", "cn-542121");
		unitMapper.put("那曲", "cn-542421");
		unitMapper.put("阿里", "cn-542500");
		unitMapper.put("银川市", "cn-640100");
		unitMapper.put("石嘴山", "cn-640200");
		unitMapper.put("吴忠市", "cn-640300");
		unitMapper.put("固原市", "cn-640400");
		unitMapper.put("中卫市", "cn-640500");
		unitMapper.put("塔城", "cn-654200");
		unitMapper.put("哈密", "cn-652200");
		unitMapper.put("和田", "cn-653221");
		unitMapper.put("阿勒泰", "cn-654300");
		unitMapper.put("克孜勒苏", "cn-653000");
		unitMapper.put("博尔塔拉", "cn-652700");
		unitMapper.put("克拉玛依", "cn-650203");
		unitMapper.put("乌鲁木齐", "cn-650121");
		unitMapper.put("石河子市", "cn-659001");
		unitMapper.put("昌吉", "cn-652300");
		unitMapper.put("五家渠", "cn-659004");
		unitMapper.put("吐鲁番", "cn-652101");
		unitMapper.put("巴音郭楞", "cn-652800");
		unitMapper.put("阿克苏", "cn-652901");
		unitMapper.put("阿拉尔", "cn-659002");
		unitMapper.put("喀什", "cn-653100");
		unitMapper.put("图木舒克", "cn-659003");
		unitMapper.put("伊犁", "cn-654000");
		unitMapper.put("呼伦贝尔", "cn-150700");
		unitMapper.put("呼和浩特", "cn-150100");
		unitMapper.put("包头市", "cn-150200");
		unitMapper.put("乌海市", "cn-150300");
		unitMapper.put("乌兰察布", "cn-150900");
		unitMapper.put("通辽市", "cn-150500");
		unitMapper.put("赤峰市", "cn-150400");
		unitMapper.put("鄂尔多斯", "cn-150600");
		unitMapper.put("巴彦淖尔", "cn-150800");
		unitMapper.put("锡林郭勒", "cn-152500");
		unitMapper.put("兴安盟", "cn-152200");
		unitMapper.put("阿拉善盟", "cn-152900");
		// These city entries use a "tw-" prefix with six digits, while the "台湾省" key above gives
		// just "tw". Both forms exist in the table, so a "tw" value alone does not mean a key was
		// a city.
		unitMapper.put("台北市", "tw-100001");
		unitMapper.put("高雄市", "tw-100002");
		unitMapper.put("基隆市", "tw-100003");
		unitMapper.put("台中市", "tw-100004");
		unitMapper.put("台南市", "tw-100005");
		unitMapper.put("新竹市", "tw-100006");
		unitMapper.put("嘉义市", "tw-100007");
		// "澳门" and "香港" were already put earlier with these same values. HashMap.put replaces an
		// existing key's value, and here the new value is identical, so these two calls leave the
		// table contents and its size unchanged.
		unitMapper.put("澳门", "mo");
		unitMapper.put("香港", "hk");
		// District and county names follow. Some values are shared by more than one key in the
		// table; for example, "南汇区" and "浦东新区" both give "cn-310115". Callers needing a
		// distinct code per key cannot rely on this table for that.
		unitMapper.put("东城区", "cn-110101");
		unitMapper.put("西城区", "cn-110102");
		unitMapper.put("崇文区", "cn-110103");
		unitMapper.put("宣武区", "cn-110104");
		// This district key is distinct from the city key "朝阳市" above and returns its own code.
		// The suffix 区 is part of the key, so a caller holding only "朝阳" cannot reach either
		// entry.
		unitMapper.put("朝阳区", "cn-110105");
		unitMapper.put("丰台区", "cn-110106");
		unitMapper.put("石景山区", "cn-110107");
		unitMapper.put("海淀区", "cn-110108");
		unitMapper.put("门头沟区", "cn-110109");
		unitMapper.put("房山区", "cn-110111");
		unitMapper.put("通州区", "cn-110112");
		unitMapper.put("顺义区", "cn-110113");
		unitMapper.put("昌平区", "cn-110114");
		unitMapper.put("大兴区", "cn-110115");
		unitMapper.put("怀柔区", "cn-110116");
		unitMapper.put("平谷区", "cn-110117");
		// Keys ending in 县 are stored beside the 区 keys under the same code prefix and are looked
		// up the same way. A name given with the other suffix, such as "密云区" for "密云县", finds no
		// key and returns null.
		unitMapper.put("密云县", "cn-110228");
		unitMapper.put("延庆县", "cn-110229");
		unitMapper.put("和平区", "cn-120101");
		unitMapper.put("河东区", "cn-120102");
		unitMapper.put("河西区", "cn-120103");
		unitMapper.put("南开区", "cn-120104");
		unitMapper.put("河北区", "cn-120105");
		unitMapper.put("红桥区", "cn-120106");
		unitMapper.put("塘沽区", "cn-120107");
		unitMapper.put("汉沽区", "cn-120108");
		unitMapper.put("大港区", "cn-120109");
		unitMapper.put("东丽区", "cn-120110");
		unitMapper.put("西青区", "cn-120111");
		unitMapper.put("津南区", "cn-120112");
		unitMapper.put("北辰区", "cn-120113");
		unitMapper.put("武清区", "cn-120114");
		unitMapper.put("宝坻区", "cn-120115");
		unitMapper.put("宁河县", "cn-120221");
		unitMapper.put("静海县", "cn-120223");
		// A one-character stem plus 县 is a full key like any other. Lookup length does not matter,
		// only an exact string match.
		unitMapper.put("蓟县", "cn-120225");
		unitMapper.put("黄浦区", "cn-310101");
		unitMapper.put("卢湾区", "cn-310103");
		unitMapper.put("徐汇区", "cn-310104");
		unitMapper.put("长宁区", "cn-310105");
		unitMapper.put("静安区", "cn-310106");
		unitMapper.put("普陀区", "cn-310107");
		unitMapper.put("闸北区", "cn-310108");
		unitMapper.put("虹口区", "cn-310109");
		unitMapper.put("杨浦区", "cn-310110");
		unitMapper.put("闵行区", "cn-310112");
		unitMapper.put("宝山区", "cn-310113");
		unitMapper.put("嘉定区", "cn-310114");
		unitMapper.put("浦东新区", "cn-310115");
		unitMapper.put("金山区", "cn-310116");
		unitMapper.put("松江区", "cn-310117");
		unitMapper.put("青浦区", "cn-310118");
		unitMapper.put("奉贤区", "cn-310120");
		unitMapper.put("崇明县", "cn-310230");
		// The Chongqing entries run through both "cn-5001" and "cn-5002" code ranges. As with
		// Beijing, Tianjin and Shanghai above, district and county codes under one municipality
		// share the same "cn-" plus two-digit start as its province-level entry.
		unitMapper.put("万州区", "cn-500101");
		unitMapper.put("涪陵区", "cn-500102");
		unitMapper.put("渝中区", "cn-500103");
		unitMapper.put("大渡口区", "cn-500104");
		unitMapper.put("江北区", "cn-500105");
		unitMapper.put("沙坪坝区", "cn-500106");
		unitMapper.put("九龙坡区", "cn-500107");
		unitMapper.put("南岸区", "cn-500108");
		unitMapper.put("北碚区", "cn-500109");
		unitMapper.put("万盛区", "cn-500110");
		unitMapper.put("双桥区", "cn-500111");
		unitMapper.put("渝北区", "cn-500112");
		unitMapper.put("巴南区", "cn-500113");
		unitMapper.put("黔江区", "cn-500114");
		unitMapper.put("长寿区", "cn-500115");
		unitMapper.put("江津区", "cn-500116");
		unitMapper.put("合川区", "cn-500117");
		unitMapper.put("永川区", "cn-500118");
		unitMapper.put("南川区", "cn-500119");
		unitMapper.put("綦江县", "cn-500222");
		unitMapper.put("潼南县", "cn-500223");
		unitMapper.put("铜梁县", "cn-500224");
		unitMapper.put("大足县", "cn-500225");
		unitMapper.put("荣昌县", "cn-500226");
		unitMapper.put("璧山县", "cn-500227");
		unitMapper.put("梁平县", "cn-500228");
		unitMapper.put("城口县", "cn-500229");
		unitMapper.put("丰都县", "cn-500230");
		unitMapper.put("垫江县", "cn-500231");
		unitMapper.put("武隆县", "cn-500232");
		unitMapper.put("忠县", "cn-500233");
		unitMapper.put("开县", "cn-500234");
		unitMapper.put("云阳县", "cn-500235");
		unitMapper.put("奉节县", "cn-500236");
		unitMapper.put("巫山县", "cn-500237");
		unitMapper.put("巫溪县", "cn-500238");
		unitMapper.put("石柱县", "cn-500240");
		unitMapper.put("秀山县", "cn-500241");
		unitMapper.put("酉阳县", "cn-500242");
		unitMapper.put("彭水县", "cn-500243");
		// Because values are not unique, inverting this map from code to name would keep only one
		// of the names for "cn-310115", depending on iteration order. Any reverse index must store
		// a list of names per code.
		unitMapper.put("南汇区", "cn-310115");
		// The occupation table is filled after the place table in the same static block. Its keys
		// are whole Chinese phrases, so getCareerCode("学生") returns "student". "其他" maps to
		// "other" but is only returned for that exact key. An unlisted description does not fall
		// back to it and yields null instead.
		careerMapper.put("其他", "other");
		careerMapper.put("学生", "student");
		careerMapper.put("军人", "soldier");
		careerMapper.put("办公室职员", "office-clerk");
		careerMapper.put("技术人员", "technicist");
		careerMapper.put("市场", "marketer");
		careerMapper.put("管理人员", "manager");
		careerMapper.put("工人", "worker");
		careerMapper.put("教育工作者", "educator");
		careerMapper.put("公务员", "office-bearer");
		// This is the last career entry. The static block then ends, and from this point both maps
		// stay at their final contents for the life of the class.
		careerMapper.put("自由职业者", "work-from-home");
		
	}

	
	/**
	 * Returns the region code for an exact place-name key, or null when the name is not a key. A
	 * null argument also yields null, because HashMap.get accepts null and no null key was ever
	 * put. There is no trimming, so "上海市" followed by a space returns null while "上海市" returns
	 * "cn-310000".
	 */
	public static String getAdminunitId(String unitName) {
		return unitMapper.get(unitName);
	}
	
	/**
	 * Uses the same exact-match lookup against the occupation table. For example, "技术人员" gives
	 * "technicist", while an unlisted wording or a null argument gives null. Callers that need a
	 * default must supply one themselves, for instance by mapping null to "other".
	 */
	public static String getCareerCode(String careerDesc) {
		return careerMapper.get(careerDesc);
	}
	
	/**
	 * The body is empty. Running the class as a program only triggers class initialization, which
	 * builds both maps, and then returns without output.
	 */
	public static void main(String[] args) throws SQLException,
			InstantiationException, IllegalAccessException,
			ClassNotFoundException {
	}
}
