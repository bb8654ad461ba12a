/*
 * Builds a list of ApkBean items from a SAX parse of a success response. startElement opens a bean
 * on each res element and adds it to the list. endElement fills the bean's fields from the text of
 * its child elements and, when res closes, works out its install state. The current bean and the
 * screenshot list are shared between the two callbacks, so elements outside an open res are
 * dropped, except timestamp.
 */
package com.dalrira.bbs.service;

import android.content.Context;
import android.text.TextUtils;

import com.dalrira.bbs.entity.ApkBean;
import com.dalrira.bbs.entity.PackageInstallInfo;
import com.dalrira.bbs.entity.XMLData;
import com.dalrira.bbs.util.XMLDataFactory;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Parses a successful app list response into XMLDataFactory.ListXMLData: one ApkBean per res element,
 * with the same child elements as res in SubjectListXMLDataHandler.
 */
public class ApkBeanXMLDataHandler extends XMLHandler
{
	private Context mContext;
	private ApkBean mApkBean;
	private ArrayList<String> mScreenshotList;

	public ApkBeanXMLDataHandler( Context context )
	{
		mContext = context;
		mScreenshotList = new ArrayList<String>();
	}

	@Override
	protected XMLData createData()
	{
		return new XMLDataFactory.ListXMLData();
	}

	@Override
	protected void endElement( String localName ) throws SAXException
	{
		// Nothing is recorded while isInSuccess() is false or before mData has been created.
		if( !isInSuccess() || mData == null ) {
			return;
		}
		if( "timestamp".equalsIgnoreCase( localName ) )
		{
			mData.setmTimeStamp( toLong( getContent(), 0 ) );
		}
		else if( mApkBean == null )
		{
			// A child element seen outside an open res has no bean to fill, so it is ignored.
			return;
		}
		else if( localName.equals( "res" ) )
		{
			// Install state is looked up at the closing res because the package name, version code
			// and id come from child elements, which end before their parent. Clearing mApkBean
			// afterwards stops later elements from writing into a finished bean.
			mApkBean.installed = PackageInstallInfo.getPackageInstalledStatus( mContext,
					mApkBean.pkgName, mApkBean.versionCode, mApkBean._id );
			mApkBean = null;
		}
		else if( localName.equals( "level" ) )
		{
			mApkBean.categoryId = toInt( getContent() );
		}
		else if( localName.equals( "levelname" ) )
		{
			mApkBean.categoryName = getContent();
		}
		else if( localName.equals( "icon" ) )
		{
			mApkBean.iconUrl = getContent();
		}
		else if( localName.equals( "size" ) )
		{
			mApkBean.size = toLong( getContent() );
		}
		else if( localName.equals( "version" ) )
		{
			mApkBean.version = getContent();
		}
		else if( localName.equals( "version_code" ) )
		{
			mApkBean.versionCode = toInt( getContent() );
		}
		else if( localName.equals( "package_name" ) )
		{
			mApkBean.pkgName = getContent();
		}
		else if( localName.equals( "auther" ) )
		{
			mApkBean.author = getContent();
		}
		else if( localName.equals( "shortCompany" ) )
		{
			mApkBean.company = getContent();
		}
		else if( localName.equals( "pubtime" ) )
		{
			mApkBean.lastUpdate = getContent();
		}
		else if( localName.equals( "score" ) )
		{
			mApkBean.rating = toFloat( getContent() );
		}
		else if( localName.equals( "downloadtimes" ) )
		{
			mApkBean.downloadCount = toInt( getContent() );
		}
		else if( localName.equals( "summary" ) )
		{
			mApkBean.description = getContent();
		}
		else if( localName.equals( "weburl" ) )
		{
			mApkBean.apkUrl = getContent();
		}
		else if( localName.equals( "picurl" ) )
		{
			// Empty picurl texts are not kept as screenshots.
			if( !TextUtils.isEmpty( getContent() ) )
			{
				mScreenshotList.add( getContent() );
			}
		}
		else if( localName.equals( "pics" ) )
		{
			// If a pics block held no nonempty picurl, snapshotUrls is left as it was rather than
			// set to an empty array.
			if( mScreenshotList.size() > 0 )
			{
				mApkBean.snapshotUrls = mScreenshotList.toArray( new String[ mScreenshotList.size() ] );
			}
		}
	}

	@Override
	protected void startElement( String localName, Attributes attributes ) throws SAXException
	{
		if( localName.equals( "res" ) )
		{
			// The bean joins the list as soon as res opens; its fields are filled in later as the
			// child elements close.
			mApkBean = new ApkBean();
			mApkBean._id = toInt( attributes.getValue( "rid" ) );
			mApkBean.title = attributes.getValue( "name" );
			( (XMLDataFactory.ListXMLData)mData ).addItem( mApkBean );
		}
		else if( localName.equals( "pics" ) )
		{
			// Each pics block starts with an empty screenshot list, so one app's URLs do not carry
			// over into the next app.
			mScreenshotList.clear();
		}
	}
}
