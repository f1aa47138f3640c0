/*
 * Holds one magazine page: its number, two layer types, modification time, sizes, a loaded flag
 * and optional interactive "active data". A Page is built in one of three ways: by Simple XML from
 * the annotated fields, from a Parcel through CREATOR, or from the jcsip JSON Page model. The JSON
 * constructor flattens each typed list of jcsip active-data units into one ActiveDataParent list
 * inside a new ActiveData. writeToParcel and the Parcel constructor must handle the fields in the
 * same order, with a presence byte before each nullable string and before activeData.
 */
package com.jaltetix.data.magazinedata;

import android.os.Parcel;
import android.os.Parcelable;

import com.jaltetix.data.magazinedata.activedata.ActiveData;
import com.jaltetix.data.magazinedata.activedata.ActiveDataParent;
import com.jaltetix.data.magazinedata.activedata.ActiveDataUrl;
import com.jaltetix.data.magazinedata.activedata.GalleryActiveData;
import com.jaltetix.data.magazinedata.activedata.GalleryImageData;
import com.jaltetix.data.magazinedata.activedata.HotSpotActiveData;
import com.jaltetix.data.magazinedata.activedata.SoundCloudData;
import com.jaltetix.data.magazinedata.activedata.SoundData;
import com.jaltetix.data.magazinedata.activedata.VideoActiveData;
import com.jaltetix.data.magazinedata.activedata.VimeoActiveData;
import com.jaltetix.data.magazinedata.activedata.YoutubeActiveData;
import com.jaltetix.data.magazinedata.activedata.plugins.CallBackData;
import com.jaltetix.data.magazinedata.activedata.plugins.FbSharePluginData;
import com.jaltetix.data.magazinedata.activedata.plugins.FeedbackPluginData;
import com.jaltetix.data.magazinedata.activedata.plugins.RatingData;
import com.jaltetix.data.magazinedata.activedata.plugins.ShoutBoxData;
import com.jaltetix.data.magazinedata.activedata.plugins.SubscribeFormData;
import com.jaltetix.models.jcsip.activedata.JcsipActiveDataUnit;
import com.jaltetix.models.jcsip.activedata.JcsipCallbackActiveData;
import com.jaltetix.models.jcsip.activedata.JcsipFbShareActiveData;
import com.jaltetix.models.jcsip.activedata.JcsipFeedbackActiveData;
import com.jaltetix.models.jcsip.activedata.JcsipGalleryActiveData;
import com.jaltetix.models.jcsip.activedata.JcsipGalleryImage;
import com.jaltetix.models.jcsip.activedata.JcsipHotspotActiveData;
import com.jaltetix.models.jcsip.activedata.JcsipRatingActiveData;
import com.jaltetix.models.jcsip.activedata.JcsipShoutBoxActiveData;
import com.jaltetix.models.jcsip.activedata.JcsipSoundCloudActiveData;
import com.jaltetix.models.jcsip.activedata.JcsipSoundPlayerActiveData;
import com.jaltetix.models.jcsip.activedata.JcsipSubscribeActiveData;
import com.jaltetix.models.jcsip.activedata.JcsipUrlStruct;
import com.jaltetix.models.jcsip.activedata.JcsipVideoActiveData;
import com.jaltetix.models.jcsip.activedata.JcsipVimeoActiveData;
import com.jaltetix.models.jcsip.activedata.JcsipYoutubeActiveData;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.builder.ToStringBuilder;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * strict = false lets Simple XML skip page elements that have no matching field instead of failing
 * the parse.
 */
@Root(strict = false)
public class Page implements Parcelable
{
	/**
	 * Every element is optional, so a page missing one keeps the Java default: 0 for the numbers
	 * and null for the strings and activeData.
	 */
	@Element(required = false)
	private int number;
	@Element(name = "l1_type", required = false)
	private String l1Type;
	@Element(name = "l2_type", required = false)
	private String l2Type;
	@Element(name = "mod_time", required = false)
	private long modTime;
	@Element(name = "l2_width", required = false)
	private float l2Width;
	@Element(required = false)
	private float width;
	@Element(required = false)
	private float height;

	private boolean isPageLoaded;
	@Element(name = "active_data", required = false)
	private ActiveData activeData;

	/**
	 * Reads fields in exactly the order writeToParcel writes them. Each readByte is the presence
	 * flag written before a nullable value. For example, a null l1Type was written as a single 0
	 * byte with no string, so the readString is skipped and the next read is l2Type's flag.
	 */
	protected Page(Parcel in)
	{
		number = in.readInt();
		if (in.readByte() == 1)
		{
			l1Type = in.readString();
		}
		if (in.readByte() == 1)
		{
			l2Type = in.readString();
		}
		modTime = in.readLong();
		l2Width = in.readFloat();
		width = in.readFloat();
		height = in.readFloat();
		isPageLoaded = in.readByte() != 0;

		if (in.readByte() == 1)
		{
			// Page's class loader is passed so the Parcel can locate the nested ActiveData's
			// Creator.
			activeData = in.readParcelable(getClass().getClassLoader());
		}
	}

	/**
	 * Copies scalar fields from the JSON model, and null checks leave the default for any absent
	 * number, type, width or height. modTime and l2Width are copied with no check. isPageLoaded is
	 * not set here.
	 */
	public Page(com.jaltetix.models.jcsip.Page jsonPage)
	{
		if (jsonPage.number != null)
		{
			number = Integer.valueOf(jsonPage.number);
		}
		if (jsonPage.l1Type != null)
		{
			l1Type = jsonPage.l1Type;
		}
		if (jsonPage.l2Type != null)
		{
			l2Type = jsonPage.l2Type;
		}
		modTime = jsonPage.modifyTimestamp;
		l2Width = jsonPage.l2Width;
		if (jsonPage.width != null)
		{
			width = Float.valueOf(jsonPage.width);
		}
		if (jsonPage.height != null)
		{
			height = Float.valueOf(jsonPage.height);
		}

		// The ActiveData is created only when the JSON page has one. Otherwise the field stays
		// null, and writeToParcel then writes the 0 flag.
		if (jsonPage.getActiveData() != null)
		{
			ActiveData activeData = new ActiveData();
			// All kinds go into this single list in the order of the blocks below: hotspot,
			// callback, feedback, fb share, gallery, sound cloud, sound player, rating, video,
			// vimeo, youtube, subscribe and shoutbox. Readers of the list see that order.
			List<ActiveDataParent> activeDataParentList = new ArrayList<>();

			if (jsonPage.getActiveData().hotspot != null)
			{
				for (JcsipHotspotActiveData jcsipHotspotActiveData : jsonPage.getActiveData().hotspot)
				{
					HotSpotActiveData hotSpotActiveData = new HotSpotActiveData();
					hotSpotActiveData.setShape(jcsipHotspotActiveData.shape);
					initActiveDataParent(hotSpotActiveData, jcsipHotspotActiveData);
					// parseUrlStruct returns a new ActiveDataUrl even for a null urlStruct, so a
					// hotspot always has a url object.
					hotSpotActiveData.setActiveDataUrl(parseUrlStruct(jcsipHotspotActiveData.getUrlStruct()));
					activeDataParentList.add(hotSpotActiveData);
				}
			}

			if (jsonPage.getActiveData().callback != null)
			{
				for (JcsipCallbackActiveData jcsipCallbackActiveData : jsonPage.getActiveData().callback)
				{
					CallBackData callBackData = new CallBackData();
					initActiveDataParent(callBackData, jcsipCallbackActiveData);
					callBackData.setId(jcsipCallbackActiveData.id);
					// The plugin id is stored as text. The callback, feedback, rating, subscribe
					// and shoutbox blocks each copy id, pID and pluginData the same way.
					callBackData.setPluginId(String.valueOf(jcsipCallbackActiveData.pID));
					callBackData.setPluginData(jcsipCallbackActiveData.pluginData);
					activeDataParentList.add(callBackData);
				}
			}

			if (jsonPage.getActiveData().feedback != null)
			{
				for (JcsipFeedbackActiveData jcsipFeedbackActiveData : jsonPage.getActiveData().feedback)
				{
					FeedbackPluginData feedbackPluginData = new FeedbackPluginData();
					initActiveDataParent(feedbackPluginData, jcsipFeedbackActiveData);
					feedbackPluginData.setId(jcsipFeedbackActiveData.id);
					feedbackPluginData.setPluginId(String.valueOf(jcsipFeedbackActiveData.pID));
					feedbackPluginData.setPluginData(jcsipFeedbackActiveData.pluginData);
					activeDataParentList.add(feedbackPluginData);
				}
			}

			if (jsonPage.getActiveData().fbShareActiveData != null)
			{
				for (JcsipFbShareActiveData fbShareActiveData : jsonPage.getActiveData().fbShareActiveData)
				{
					FbSharePluginData fbSharePluginData = new FbSharePluginData();
					initActiveDataParent(fbSharePluginData, fbShareActiveData);
					// Fb share copies only the shared mask, matrix and link plus pluginData, with
					// no id or plugin id.
					fbSharePluginData.setPluginData(fbShareActiveData.pluginData);
					activeDataParentList.add(fbSharePluginData);
				}
			}

			if (jsonPage.getActiveData().gallery != null)
			{
				for (JcsipGalleryActiveData jcsipGalleryActiveData : jsonPage.getActiveData().gallery)
				{
					// Gallery does not call initActiveDataParent. It sets link, mask and matrix
					// directly, stores the mode as text and slideInterval as the time.
					GalleryActiveData galleryActiveData = new GalleryActiveData();
					galleryActiveData.setLink(jcsipGalleryActiveData.link);
					galleryActiveData.setMask(jcsipGalleryActiveData.mask);
					galleryActiveData.setMatrix(jcsipGalleryActiveData.matrix);
					galleryActiveData.setMode(String.valueOf(jcsipGalleryActiveData.mode));
					galleryActiveData.setTime(jcsipGalleryActiveData.slideInterval);
					// When the JSON gallery has no images, setGalleryImageData is never called,
					// and the gallery keeps whatever default its class gives.
					if (jcsipGalleryActiveData.images != null)
					{
						List<GalleryImageData> galleryImageDataList = new ArrayList<>();
						for (JcsipGalleryImage jcsipGalleryImage : jcsipGalleryActiveData.images)
						{
							GalleryImageData galleryImageData = new GalleryImageData();
							galleryImageData.setDescription(jcsipGalleryImage.description);
							galleryImageData.setTitle(jcsipGalleryImage.title);
							// parseUrlStruct never returns null, so each image always gets an
							// ActiveDataUrl, even when its urlStruct is missing.
							galleryImageData.setActiveDataUrl(parseUrlStruct(jcsipGalleryImage.urlStruct));
							galleryImageDataList.add(galleryImageData);
						}
						galleryActiveData.setGalleryImageData(new ArrayList<>(galleryImageDataList));
					}
					activeDataParentList.add(galleryActiveData);
				}
			}

			if (jsonPage.getActiveData().soundCloudActiveData != null)
			{
				for (JcsipSoundCloudActiveData jcsipSoundCloudActiveData : jsonPage.getActiveData().soundCloudActiveData)
				{
					SoundCloudData soundCloudData = new SoundCloudData();
					// Sound cloud entries copy only the shared mask, matrix and link.
					initActiveDataParent(soundCloudData, jcsipSoundCloudActiveData);
					activeDataParentList.add(soundCloudData);
				}
			}

			if (jsonPage.getActiveData().soundPlayerActiveData != null)
			{
				for (JcsipSoundPlayerActiveData jcsipSoundPlayerActiveData : jsonPage.getActiveData().soundPlayerActiveData)
				{
					SoundData soundData = new SoundData();
					soundData.setArtist(jcsipSoundPlayerActiveData.getArtist());
					soundData.setTitle(jcsipSoundPlayerActiveData.getTitle());
					// The sound url goes through parseUrlStruct, so it is never null, like hotspot
					// and gallery images.
					soundData.setActiveDataUrl(parseUrlStruct(jcsipSoundPlayerActiveData.getUrlStruct()));
					initActiveDataParent(soundData, jcsipSoundPlayerActiveData);
					activeDataParentList.add(soundData);
				}
			}

			if (jsonPage.getActiveData().rating != null)
			{
				for (JcsipRatingActiveData jcsipRatingActiveData : jsonPage.getActiveData().rating)
				{
					RatingData ratingData = new RatingData();
					initActiveDataParent(ratingData, jcsipRatingActiveData);
					ratingData.setId(jcsipRatingActiveData.id);
					ratingData.setPluginId(String.valueOf(jcsipRatingActiveData.pID));
					ratingData.setPluginData(jcsipRatingActiveData.pluginData);
					activeDataParentList.add(ratingData);
				}
			}

			if (jsonPage.getActiveData().video != null)
			{
				for (JcsipVideoActiveData jcsipVideoActiveData : jsonPage.getActiveData().video)
				{
					VideoActiveData videoActiveData = new VideoActiveData();
					initActiveDataParent(videoActiveData, jcsipVideoActiveData);
					// Video builds its url with the ActiveDataUrl constructor that takes the raw
					// jcsip urlStruct, not with parseUrlStruct.
					videoActiveData.setActiveDataUrl(new ActiveDataUrl(jcsipVideoActiveData.urlStruct));
					activeDataParentList.add(videoActiveData);
				}
			}

			if (jsonPage.getActiveData().vimeo != null)
			{
				for (JcsipVimeoActiveData jcsipVimeoActiveData : jsonPage.getActiveData().vimeo)
				{
					VimeoActiveData vimeoActiveData = new VimeoActiveData();
					initActiveDataParent(vimeoActiveData, jcsipVimeoActiveData);
					// Vimeo and youtube entries copy only mask, matrix and link.
					activeDataParentList.add(vimeoActiveData);
				}
			}

			if (jsonPage.getActiveData().youtube != null)
			{
				for (JcsipYoutubeActiveData jcsipYoutubeActiveData : jsonPage.getActiveData().youtube)
				{
					YoutubeActiveData youtubeActiveData = new YoutubeActiveData();
					initActiveDataParent(youtubeActiveData, jcsipYoutubeActiveData);
					activeDataParentList.add(youtubeActiveData);
				}
			}

			if (jsonPage.getActiveData().subscribeActiveData != null)
			{
				for (JcsipSubscribeActiveData jcsipSubscribeActiveData : jsonPage.getActiveData().subscribeActiveData)
				{
					SubscribeFormData subscribeFormData = new SubscribeFormData();
					initActiveDataParent(subscribeFormData, jcsipSubscribeActiveData);
					subscribeFormData.setId(jcsipSubscribeActiveData.id);
					subscribeFormData.setPluginId(String.valueOf(jcsipSubscribeActiveData.pID));
					subscribeFormData.setPluginData(jcsipSubscribeActiveData.pluginData);
					activeDataParentList.add(subscribeFormData);
				}
			}

			if (jsonPage.getActiveData().shoutBoxActiveData != null)
			{
				for (JcsipShoutBoxActiveData jcsipShoutBoxActiveData : jsonPage.getActiveData().shoutBoxActiveData)
				{
					ShoutBoxData shoutBoxData = new ShoutBoxData();
					initActiveDataParent(shoutBoxData, jcsipShoutBoxActiveData);
					shoutBoxData.setId(jcsipShoutBoxActiveData.id);
					shoutBoxData.setPluginId(String.valueOf(jcsipShoutBoxActiveData.pID));
					shoutBoxData.setPluginData(jcsipShoutBoxActiveData.pluginData);
					activeDataParentList.add(shoutBoxData);
				}
			}

			// The local activeData shadows the field, and the field is assigned only after the
			// whole list is built.
			activeData.setList(activeDataParentList);
			this.activeData = activeData;
		}
	}

	/**
	 * Copies the three properties that every jcsip active-data unit shares onto any
	 * ActiveDataParent subtype. Type-specific fields are set by the caller.
	 */
	private void initActiveDataParent(ActiveDataParent activeDataParent, JcsipActiveDataUnit jcsipActiveDataUnit)
	{
		activeDataParent.setMask(jcsipActiveDataUnit.mask);
		activeDataParent.setMatrix(jcsipActiveDataUnit.matrix);
		activeDataParent.setLink(jcsipActiveDataUnit.link);
	}

	/**
	 * Always returns a fresh object. A null urlStruct yields an ActiveDataUrl whose file type,
	 * server id, server url and UID are left unset.
	 */
	private ActiveDataUrl parseUrlStruct(JcsipUrlStruct urlStruct)
	{
		ActiveDataUrl activeDataUrl = new ActiveDataUrl();
		if (urlStruct != null)
		{
			activeDataUrl.setFileType(urlStruct.fileType);
			activeDataUrl.setServerId(urlStruct.serverID);
			activeDataUrl.setServerUrl(urlStruct.serverUrl);
			activeDataUrl.setUID(urlStruct.UID);
		}
		return activeDataUrl;
	}

	/**
	 * No-argument constructor, leaving every field at its default for Simple XML to populate.
	 */
	public Page()
	{

	}

	public int getNumber()
	{
		return number;
	}

	public String getL1Type()
	{
		return l1Type;
	}

	public String getL2Type()
	{
		return l2Type;
	}

	public long getModTime()
	{
		return modTime;
	}

	/**
	 * The float is cast to int, which truncates toward zero: an l2Width of 767.9 returns 767.
	 * getWidth and getHeight do the same.
	 */
	public int getL2Width()
	{
		return (int) l2Width;
	}

	public int getWidth()
	{
		return (int) width;
	}

	public int getHeight()
	{
		return (int) height;
	}

	public boolean isPageLoaded()
	{
		return isPageLoaded;
	}

	public ActiveData getActiveData()
	{
		return activeData;
	}

	/**
	 * @see Creator
	 */
	public static final Creator<Page> CREATOR = new Creator<Page>()
	{
		// Delegates to the Parcel constructor, which depends on the write order of writeToParcel.
		@Override
		public Page createFromParcel(Parcel in)
		{
			return new Page(in);
		}

		@Override
		public Page[] newArray(int size)
		{
			return new Page[size];
		}
	};

	@Override
	public int describeContents()
	{
		// Returns 0 because a page carries no file descriptors.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		// The order here must match the Parcel constructor field for field. Adding a field means
		// adding it at the same position in both.
		dest.writeInt(number);
		if (l1Type != null)
		{
			dest.writeByte((byte) 1);
			dest.writeString(l1Type);
		}
		else
		{
			dest.writeByte((byte) 0);
		}
		if (l2Type != null)
		{
			dest.writeByte((byte) 1);
			dest.writeString(l2Type);
		}
		else
		{
			dest.writeByte((byte) 0);
		}
		dest.writeLong(modTime);
		dest.writeFloat(l2Width);
		dest.writeFloat(width);
		dest.writeFloat(height);
		// The boolean travels as one byte, and the reader treats any nonzero byte as true.
		dest.writeByte((byte) (isPageLoaded ? 1 : 0));
		// The 0/1 flag lets the reader skip readParcelable when there is no active data.
		if (activeData != null)
		{
			dest.writeByte((byte) 1);
			// The flags are passed through to the nested ActiveData.
			dest.writeParcelable(activeData, flags);
		}
		else
		{
			dest.writeByte((byte) 0);
		}
	}

	@Override
	public String toString()
	{
		// Builds the string by reflection over all of this object's fields, so new fields appear
		// without edits here. activeData is printed through its own toString.
		return ToStringBuilder.reflectionToString(this);
	}
}
