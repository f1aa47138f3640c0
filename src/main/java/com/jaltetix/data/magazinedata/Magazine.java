/*
 * Holds one magazine issue's catalogue data: sizes, cover and page image addresses, zoom tile
 * geometry, in-app purchase and subscription details, and local download state. An instance comes
 * from one of four places: the Simple XML deserializer filling the annotated fields, one of three
 * constructors copying from JCSIP model objects, or a Parcel. writeToParcel and the Parcel
 * constructor must handle the same fields in the same order, since the Parcel format has no field
 * names. Two instances are equal when their ids match, or, when both ids are null, when their uids
 * match; hashCode follows the same rule.
 */
package com.jaltetix.data.magazinedata;

import android.os.Parcel;
import android.os.Parcelable;

import com.jaltetix.mapper.SubscriptionPackageMapper;
import com.jaltetix.models.jcsip.MagazineMetadata;
import com.jaltetix.models.jcsip.SetMagazine;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * With strict set to false, XML elements that have no matching field are ignored instead of
 * failing the parse, and every field marked required=false simply keeps its Java default (null, 0,
 * 0.0 or false) when its element is absent.
 */
@Root(strict = false)
@Element(name = "magazine")
public class Magazine implements Parcelable {

	/**
	 * Where an annotation gives a name, that XML element name is bound to the field, so "ID" in
	 * the XML fills id; annotations without a name bind the element whose name matches the field.
	 */
	@Element(required = false, name = "ID")
	private String id;
	@Element(required = false, name = "set_ID")
	private String setID;
	@Element(required = false)
	private String title;
	@Element(required = false)
	private String volume;
	@Element(required = false)
	private String name;
	@Element(required = false)
	private String description;
	/**
	 * Filled from its own element here and set alongside pageCount by every mapping constructor,
	 * but no getter reads it in this class.
	 */
	@Element(required = false)
	private int pages;
	/**
	 * Stored as float and exposed as a rounded int by getWidth, so fractional sizes from the XML
	 * are kept through parcelling.
	 */
	@Element(required = false)
	private float width;
	@Element(required = false)
	private float height;
	@Element(required = false, name = "page_count")
	private int pageCount;
	@Element(required = false)
	private double price;
	@Element(required = false, name = "UID")
	private String uid;
	@Element(required = false, name = "bg_music")
	private String bgMusic;
	@Element(required = false, name = "lang_ID")
	private int langId;
	@Element(required = false, name = "cover_url")
	private String coverUrl;
	@Element(required = false, name = "hr_url")
	private HrUrl hrUrl;
	@Element(required = false)
	private String date;
	@Element(required = false)
	private String desc;
	@Element(required = false, name = "firstpage")
	private String firstPage;
	@Element(required = false, name = "firstpage_mr")
	private String firstPageMr;
	@Element(required = false, name = "firstpage_hr")
	private String firstPageHr;

	@Element(required = false, name = "timestamp")
	private String timeStamp;
	@Element(required = false, name = "short_url")
	private String shortUrl;
	/**
	 * The XML privacy value is kept as the raw int; isPasswordProtected treats only 1 as
	 * protected.
	 */
	@Element(required = false, name = "privacy")
	private int passProtected;
	@Element(required = false, name = "layout_type")
	private String layoutType;
	@Element(required = false, name = "page_transition_mode")
	private String pageTransitionMode;
	@Element(required = false)
	private float imgWz1;
	@Element(required = false)
	private float imgHz1;
	@Element(required = false)
	private float imgWz2;
	@Element(required = false)
	private float imgHz2;
	@Element(required = false)
	private int z1X;
	@Element(required = false)
	private int z1Y;
	@Element(required = false)
	private int z2X;
	@Element(required = false)
	private int z2Y;
	@Element(required = false)
	private float z2TileWidth;
	@Element(required = false)
	private float z2TileHeight;
	@Element(required = false)
	private String labels;
    @Element(required = false, name = "last_modified")
    private long lastModified;
    @Element(required = false, name = "preview_pages")
    private String previewPages;
    @Element(required = false)
    private String category;
	@Element(required = false)
	private String account;
    @Element(required = false, name = "inAppPrice")
    private double inAppPrice;
    @Element(required = false,name = "set_title")
    private String setTitle;
    @Element(required = false, name = "inAppPrice_issue")
    private String inAppPriceIssue;
    /**
     * Raw integer flag from is_latest_issue, returned unchanged by getLatestIssueState.
     */
    @Element(required = false, name = "is_latest_issue")
    private int latestIssueState;
    @Element(required = false, name = "iap_prefix")
    private String iapPrefix;
    @Element(required = false, name = "iap_volume")
    private String iapVolume;
    @Element(required = false, name = "iap_product_id")
    private String iapProductId;
    /**
     * Parsed as a list of SubscriptionPackage elements; stays null when the element is missing
     * from the XML.
     */
    @ElementList(name = "iap_subscription_packages", required = false)
    private List<SubscriptionPackage> iapSubscriptionPackages;
    @Element(required = false, name = "subscription_status")
    private String subscriptionStatus;
    @Element(required = false, name = "featured_spread_width")
    private float featuredSpreadWidth;
    @Element(required = false, name = "featured_spread_height")
    private float featuredSpreadHeight;
    @Element(required = false, name = "featured_spread")
    private String featuredSpread;

    /**
     * No name is given, so Simple XML matches an element called inAppPriceSubscription; no
     * constructor in this class assigns it, so outside the XML and Parcel paths it stays 0.
     */
    @Element(required = false)
    private double inAppPriceSubscription;
    @Element(required = false)
    private int inAppIssuesNum;

	/**
	 * Not annotated, so it is never filled from XML; it only changes through its setter or a
	 * Parcel.
	 */
	private boolean storedMagazineState;

	/**
	 * Download progress fields carry XML annotations but are also written through setters; all
	 * three survive parcelling.
	 */
	@Element(required = false)
	private int downloadsResCount;
	@Element(required = false)
	private float downloadsPercent;
	@Element(required = false)
	private int totalResCount;

	/**
	 * Local flag with no XML binding; set through setRemovable or restored from a Parcel.
	 */
	private boolean removable;

	/**
	 * Only the JSON-model constructor, setCanShare and the Parcel constructor change this; the XML
	 * and other constructors leave it false.
	 */
	private boolean canShare;

	/**
	 * Gives the XML deserializer a no-argument constructor; being package-private, code in other
	 * packages must build instances through the mapping constructors or the Parcel path.
	 */
	Magazine() {

	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getVolume() {
		return volume;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Math.round on a float gives an int, rounding halves up: a stored 767.5 returns 768, and
	 * 767.4 returns 767.
	 */
	public int getWidth() {
		return Math.round(width);
	}

	public void setWidth(float width) {
		this.width = width;
	}

	public int getHeight() {
		return Math.round(height);
	}

	public void setHeight(float height) {
		this.height = height;
	}

	public int getPageCount() {
		return pageCount;
	}

	public double getPrice() {
		return price;
	}

	public void setPrice(double price) {
		this.price = price;
	}

	public HrUrl getHrUrl() {
		return hrUrl;
	}

	public String getDate() {
		return date;
	}

	public String getDesc() {
		return desc;
	}

	public String getFirstPage() {
		return firstPage;
	}

	public String getFirstPageMr() {
		return firstPageMr;
	}

	public String getShortUrl() {
		return shortUrl;
	}

	/**
	 * Any privacy value other than 1, such as 0 or 2, reads as not protected.
	 */
	public boolean isPasswordProtected() {
		return passProtected == 1;
	}

	public String getLayoutType() {
		return layoutType;
	}

	public void setLayoutType(String layoutType) {
		this.layoutType = layoutType;
	}

	/**
	 * The zoom image sizes and tile sizes are rounded the same way as width and height.
	 */
	public int getImgWz1() {
		return Math.round(imgWz1);
	}

	public int getImgHz1() {
		return Math.round(imgHz1);
	}

	public int getImgWz2() {
		return Math.round(imgWz2);
	}

	public int getImgHz2() {
		return Math.round(imgHz2);
	}

	public int getZ2TileWidth() {
		return Math.round(z2TileWidth);
	}

	public int getZ2TileHeight() {
		return Math.round(z2TileHeight);
	}

    public long getLastModified() {
        return lastModified;
    }

    public String getPreviewPages() {
        return previewPages;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getAccount() {
        return account;
    }

	public void setAccount(String account) {
		this.account = account;
	}

    public double getInAppPrice() {
        return inAppPrice;
    }

    public void setInAppPrice(double inAppPrice) {
        this.inAppPrice = inAppPrice;
    }

    public String getSetID() {
        return setID;
    }

    public String getSetTitle() {
        return setTitle;
    }

    public void setSetTitle(String setTitle) {
        this.setTitle = setTitle;
    }

    public String getIapPrefix() {
		return iapPrefix;
	}

	public int getLatestIssueState() {
		return latestIssueState;
	}

	public String getIapVolume() {
		return iapVolume;
	}

	/**
	 * Returns the stored list cast to ArrayList; a null list comes back as null. Lists read from a
	 * Parcel are created by createTypedArrayList, which yields an ArrayList.
	 */
	public ArrayList<SubscriptionPackage> getIapSubscriptionPackages() {
		return (ArrayList<SubscriptionPackage>) iapSubscriptionPackages;
	}

	public void setIapSubscriptionPackages(ArrayList<SubscriptionPackage> iapSubscriptionPackages) {
		this.iapSubscriptionPackages = iapSubscriptionPackages;
	}

	public String getSubscriptionStatus() {
		return subscriptionStatus;
	}

	public void setSubscriptionStatus(String subscriptionStatus) {
		this.subscriptionStatus = subscriptionStatus;
	}

	public void setDownloadsResCount(int downloadsResCount) {
		this.downloadsResCount = downloadsResCount;
	}

	public float getDownloadsPercent() {
		return downloadsPercent;
	}

	public void setDownloadsPercent(float downloadsPercent) {
		this.downloadsPercent = downloadsPercent;
	}

	public void setTotalResCount(int totalResCount) {
		this.totalResCount = totalResCount;
	}

	public void setStoredMagazineState(boolean storedMagazineState) {
		this.storedMagazineState = storedMagazineState;
	}

	public boolean isRemovable() {
		return removable;
	}

	public void setRemovable(boolean removable) {
		this.removable = removable;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	/**
	 * Copies a set entry into this model. Both coverUrl and firstPageHr take the high-resolution
	 * cover, while firstPage and firstPageMr take the small and medium covers. pages and pageCount
	 * receive the same value, and price and inAppPrice both come from iapPrice. hrUrl, timeStamp
	 * and the zoom geometry are not set, so hrUrl stays null for objects built here.
	 */
	public Magazine(SetMagazine setMagazine) {
		this.id = setMagazine.id;
		this.setID = setMagazine.setID;
		this.title = setMagazine.title;
		this.volume = setMagazine.volume;
		this.name = setMagazine.name;
		this.description = setMagazine.description;
		this.pageCount = setMagazine.pageCount;
		this.pages = setMagazine.pageCount;
		this.width = Float.valueOf(setMagazine.width);
		this.height = Float.valueOf(setMagazine.height);
		this.price = Double.valueOf(setMagazine.iapPrice);
		this.uid = setMagazine.uid;
		this.layoutType = setMagazine.layoutType;
		this.langId = Integer.valueOf(setMagazine.languageID);
		this.coverUrl = setMagazine.coverUrlHr;
		this.firstPageMr = setMagazine.coverUrlMr;
		this.firstPageHr = setMagazine.coverUrlHr;
		this.firstPage = setMagazine.coverUrlSr;
		this.date = setMagazine.modifyDate;
        this.subscriptionStatus = setMagazine.subscriptionStatus;
        this.price = Double.valueOf(setMagazine.iapPrice);
        this.inAppPrice = Double.valueOf(setMagazine.iapPrice);
		// The mapper turns the JCSIP package list into this package's SubscriptionPackage list.
		this.iapSubscriptionPackages = SubscriptionPackageMapper.fromSubscriptionPackageJCSIP(setMagazine.iapSubscriptionPackages);
		this.iapProductId = setMagazine.iapProductID;
		this.passProtected = setMagazine.privacy;
	}

	/**
	 * Same mapping as the set constructor, except that coverUrl takes the small cover rather than
	 * the high-resolution one. hrUrl is left null and canShare false.
	 */
	public Magazine(MagazineMetadata magazineMetadata) {
		this.id = magazineMetadata.id;
		this.setID = magazineMetadata.setID;
		this.title = magazineMetadata.title;
		this.volume = magazineMetadata.volume;
		this.name = magazineMetadata.name;
		this.description = magazineMetadata.description;
		this.pageCount = magazineMetadata.pageCount;
		this.pages = magazineMetadata.pageCount;
		this.width = Float.valueOf(magazineMetadata.width);
		this.height = Float.valueOf(magazineMetadata.height);
		this.price = Double.valueOf(magazineMetadata.iapPrice);
		this.inAppPrice = Double.valueOf(magazineMetadata.iapPrice);
		this.uid = magazineMetadata.uid;
		this.layoutType = magazineMetadata.layoutType;
		this.langId = Integer.valueOf(magazineMetadata.langID);
		this.coverUrl = magazineMetadata.coverUrlSr;
		this.firstPageMr = magazineMetadata.coverUrlMr;
		this.firstPageHr = magazineMetadata.coverUrlHr;
		this.firstPage = magazineMetadata.coverUrlSr;
		this.date = magazineMetadata.modifyDate;
        this.subscriptionStatus = magazineMetadata.subscriptionStatus;
		this.iapSubscriptionPackages = SubscriptionPackageMapper.fromSubscriptionPackageJCSIP(magazineMetadata.iapSubscriptionPackages);
		this.iapProductId = magazineMetadata.iapProductID;
		this.passProtected = magazineMetadata.privacy;
	}

	/**
	 * Fullest mapping, covering the zoom geometry, labels, preview pages, account and share flag.
	 * name and setTitle are both copied from the magazine title, and desc duplicates description.
	 */
	public Magazine(com.jaltetix.models.jcsip.Magazine jsonMagazine) {
		this.id = jsonMagazine.id;
		this.setID = jsonMagazine.setID;
		this.title = jsonMagazine.title;
		this.volume = jsonMagazine.volume;
		this.name = jsonMagazine.title;
		this.description = jsonMagazine.description;
		this.pages = jsonMagazine.pageCount;
		this.width = Float.valueOf(jsonMagazine.width);
		this.height = Float.valueOf(jsonMagazine.height);
		this.pageCount = jsonMagazine.pageCount;
		this.price = jsonMagazine.price;
		this.uid = jsonMagazine.uid;
		this.langId = Integer.valueOf(jsonMagazine.langID);
		this.coverUrl = jsonMagazine.coverUrl;
		this.date = jsonMagazine.modifyDate;
		this.desc = jsonMagazine.description;
		// The timestamp is stored as text via String.valueOf, so a value of 1700 becomes "1700".
		this.timeStamp = String.valueOf(jsonMagazine.currentTimestamp);
		this.shortUrl = jsonMagazine.shortUrl;
		this.layoutType = jsonMagazine.layoutType;
		this.pageTransitionMode = jsonMagazine.pageTransitionMode;
		this.imgWz1 = jsonMagazine.imgWz1;
		this.imgHz1 = jsonMagazine.imgHz1;
		this.imgWz2 = jsonMagazine.imgWz2;
		this.imgHz2 = jsonMagazine.imgHz2;
		this.z1X = jsonMagazine.z1X;
		this.z1Y = jsonMagazine.z1Y;
		this.z2X = jsonMagazine.z2X;
		this.z2Y = jsonMagazine.z2Y;
		this.z2TileWidth = jsonMagazine.z2TileWidth;
		this.z2TileHeight = jsonMagazine.z2TileHeight;
		this.labels = jsonMagazine.labels;
		// lastModified comes from modifyTimestamp, while date keeps the modifyDate text
		// separately.
		this.lastModified = jsonMagazine.modifyTimestamp;
		this.previewPages = jsonMagazine.previewPages;
		this.account = jsonMagazine.accountID;
		this.inAppPrice = jsonMagazine.iapPrice;
		this.setTitle = jsonMagazine.title;
		this.subscriptionStatus = jsonMagazine.subscriptionStatus;
		this.iapSubscriptionPackages = SubscriptionPackageMapper.fromSubscriptionPackageJCSIP(jsonMagazine.iapSubscriptionPackages);
		this.iapProductId = jsonMagazine.iapProductID;
		this.canShare = jsonMagazine.canShare;
		this.passProtected = jsonMagazine.privacy;

		// An HrUrl is always attached by this constructor, even when the source has no hr_url; in
		// that case it is an empty HrUrl whose base and suffixes were never set. Callers of
		// getHrUrl on JSON-built objects can therefore rely on a non-null value, unlike the other
		// two mapping constructors.
		HrUrl hrUrl = new HrUrl();
		if (jsonMagazine.hrUrl != null) {
			// The image base URL comes from the magazine itself, not from the hr_url block, and is
			// set only when that block exists.
			hrUrl.setBase(jsonMagazine.imgBaseUrl);
			hrUrl.setFullSuffix(jsonMagazine.hrUrl.page_suffix);
			hrUrl.setBlockSuffix(jsonMagazine.hrUrl.tile_suffix);
			hrUrl.setBlockSuffixFixed(jsonMagazine.hrUrl.tile_suffix_fixed);
			hrUrl.setPageSuffix(jsonMagazine.hrUrl.block_suffix);
			hrUrl.setPageSuffixMedium(jsonMagazine.hrUrl.block_suffix_medium);
		}
		this.hrUrl = hrUrl;

		this.firstPageMr = jsonMagazine.coverUrlMR;
		this.firstPageHr = jsonMagazine.coverUrlHR;
		// coverUrl wins whenever it is non-null, even if it is an empty string; only a null
		// coverUrl falls back to the small cover.
		this.firstPage = jsonMagazine.coverUrl != null? jsonMagazine.coverUrl : jsonMagazine.coverUrlSR;
	}

	/**
	 * Reads fields in exactly the order writeToParcel writes them; adding, removing or reordering
	 * a field on one side without the other shifts every later read and corrupts the restored
	 * object.
	 */
	protected Magazine(Parcel in) {
		id = in.readString();
		setID = in.readString();
		title = in.readString();
		volume = in.readString();
		name = in.readString();
		description = in.readString();
		pages = in.readInt();
		width = in.readFloat();
		height = in.readFloat();
		pageCount = in.readInt();
		price = in.readDouble();
		uid = in.readString();
		bgMusic = in.readString();
		langId = in.readInt();
		coverUrl = in.readString();
		// The class loader of Magazine is passed so the stored HrUrl class can be found when
		// unparcelling; a null hrUrl written by writeParcelable reads back as null.
		hrUrl = in.readParcelable(getClass().getClassLoader());
		date = in.readString();
		desc = in.readString();
		firstPage = in.readString();
		firstPageMr = in.readString();
		firstPageHr = in.readString();
		timeStamp = in.readString();
		shortUrl = in.readString();
		passProtected = in.readInt();
		layoutType = in.readString();
		pageTransitionMode = in.readString();
		imgWz1 = in.readFloat();
		imgHz1 = in.readFloat();
		imgWz2 = in.readFloat();
		imgHz2 = in.readFloat();
		z1X = in.readInt();
		z1Y = in.readInt();
		z2X = in.readInt();
		z2Y = in.readInt();
		z2TileWidth = in.readFloat();
		z2TileHeight = in.readFloat();
		labels = in.readString();
		lastModified = in.readLong();
		previewPages = in.readString();
		category = in.readString();
		account = in.readString();
		inAppPrice = in.readDouble();
		setTitle = in.readString();
		inAppPriceIssue = in.readString();
		latestIssueState = in.readInt();
		iapPrefix = in.readString();
		iapVolume = in.readString();
		iapProductId = in.readString();
		// A null list written by writeTypedList is read back as null, and a non-null one becomes a
		// new ArrayList built with SubscriptionPackage.CREATOR.
		iapSubscriptionPackages = in.createTypedArrayList(SubscriptionPackage.CREATOR);
		subscriptionStatus = in.readString();
		featuredSpreadWidth = in.readFloat();
		featuredSpreadHeight = in.readFloat();
		featuredSpread = in.readString();
        inAppPriceSubscription = in.readDouble();
        inAppIssuesNum = in.readInt();
		downloadsResCount = in.readInt();
		downloadsPercent = in.readFloat();
		totalResCount = in.readInt();
		// Booleans are stored as single bytes; any non-zero byte reads as true, and writeToParcel
		// only writes 1 or 0.
		storedMagazineState = in.readByte() != 0;
		removable = in.readByte() != 0;
		canShare = in.readByte() != 0;
	}

	@Override
	public int describeContents() {
		// Returns 0 because no field holds a file descriptor.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Each write here has a matching read at the same position in the Parcel constructor; keep
		// the two lists aligned when editing either.
		dest.writeString(id);
		dest.writeString(setID);
		dest.writeString(title);
		dest.writeString(volume);
		dest.writeString(name);
		dest.writeString(description);
		dest.writeInt(pages);
		dest.writeFloat(width);
		dest.writeFloat(height);
		dest.writeInt(pageCount);
		dest.writeDouble(price);
		dest.writeString(uid);
		dest.writeString(bgMusic);
		dest.writeInt(langId);
		dest.writeString(coverUrl);
		// writeParcelable records the HrUrl class name before its contents and passes the caller's
		// flags on to it.
		dest.writeParcelable(hrUrl, flags);
		dest.writeString(date);
		dest.writeString(desc);
		dest.writeString(firstPage);
		dest.writeString(firstPageMr);
		dest.writeString(firstPageHr);
		dest.writeString(timeStamp);
		dest.writeString(shortUrl);
		dest.writeInt(passProtected);
		dest.writeString(layoutType);
		dest.writeString(pageTransitionMode);
		dest.writeFloat(imgWz1);
		dest.writeFloat(imgHz1);
		dest.writeFloat(imgWz2);
		dest.writeFloat(imgHz2);
		dest.writeInt(z1X);
		dest.writeInt(z1Y);
		dest.writeInt(z2X);
		dest.writeInt(z2Y);
		dest.writeFloat(z2TileWidth);
		dest.writeFloat(z2TileHeight);
		dest.writeString(labels);
		dest.writeLong(lastModified);
		dest.writeString(previewPages);
		dest.writeString(category);
		dest.writeString(account);
		dest.writeDouble(inAppPrice);
		dest.writeString(setTitle);
		dest.writeString(inAppPriceIssue);
		dest.writeInt(latestIssueState);
		dest.writeString(iapPrefix);
		dest.writeString(iapVolume);
		dest.writeString(iapProductId);
		// Writes a count followed by each package; for a null list only the marker that the reader
		// turns back into null is written.
		dest.writeTypedList(iapSubscriptionPackages);
		dest.writeString(subscriptionStatus);
		dest.writeFloat(featuredSpreadWidth);
		dest.writeFloat(featuredSpreadHeight);
		dest.writeString(featuredSpread);
        dest.writeDouble(inAppPriceSubscription);
        dest.writeInt(inAppIssuesNum);
		dest.writeInt(downloadsResCount);
		dest.writeFloat(downloadsPercent);
		dest.writeInt(totalResCount);
		// Encodes each boolean as 1 or 0, the form the Parcel constructor decodes.
		dest.writeByte((byte) (storedMagazineState ? 1 : 0));
		dest.writeByte((byte) (removable ? 1 : 0));
		dest.writeByte((byte) (canShare ? 1 : 0));
	}


	public String getIapProductId() {
		return iapProductId;
	}

	public String getPageTransitionMode() {
		return pageTransitionMode;
	}

	public String getCoverUrl() {
		return coverUrl;
	}

	public boolean canShare() {
		return canShare;
	}

	public void setCanShare(boolean canShare) {
		this.canShare = canShare;
	}

	/**
	 * Uses getClass, so a subclass instance never equals a plain Magazine. When this id is set,
	 * only ids are compared: id "7" with uid "a" equals id "7" with uid "b". When this id is null,
	 * the other id must also be null and the uids decide, and two objects with null id and null
	 * uid are equal.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		Magazine magazine = (Magazine) o;

		if (id != null) {
			return id.equals(magazine.id);
		} else {
			return magazine.id == null && (uid != null ? uid.equals(magazine.uid) : magazine.uid == null);

		}
	}

	@Override
	public int hashCode() {
		// With an id present, the second term is 0, so the hash is 31 times the id's hash and any
		// uid difference cannot split objects that equals treats as the same.
		int result = id != null ? id.hashCode() : 0;
		// uid counts only without an id, as in equals.
		result = 31 * result + (id == null && uid != null ? uid.hashCode() : 0);
		return result;
	}

	/**
	 * The Android framework uses this creator to rebuild instances from a Parcel, including arrays
	 * of them.
	 */
	public static final Creator<Magazine> CREATOR = new Creator<Magazine>() {
		@Override
		public Magazine createFromParcel(Parcel in) {
			return new Magazine(in);
		}

		@Override
		public Magazine[] newArray(int size) {
			return new Magazine[size];
		}
	};
}
