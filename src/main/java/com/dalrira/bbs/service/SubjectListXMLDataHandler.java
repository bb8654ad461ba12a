/*
 * Parses a response listing ad entries into a list of SubjectData records, each getting an ApkBean
 * for types 1, 3, 4 and 5 or a SubjectBean for type 2. startElement opens a new record on each
 * "ad" tag, adds it to the list at once, and fills fields from attributes of nested tags.
 * endElement fills fields from element text and, when "ad" closes, copies the type, icon and id
 * saved at its start onto the record's bean. The current record, the saved ad attributes and the
 * screenshot list are shared by both callbacks, so every nested element writes into the most
 * recently opened ad.
 */
package com.dalrira.bbs.service;

import android.content.Context;
import android.text.TextUtils;

import com.dalrira.bbs.entity.ApkBean;
import com.dalrira.bbs.entity.PackageInstallInfo;
import com.dalrira.bbs.entity.SubjectBean;
import com.dalrira.bbs.entity.SubjectData;
import com.dalrira.bbs.entity.XMLData;
import com.dalrira.bbs.util.XMLDataFactory;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class SubjectListXMLDataHandler extends XMLHandler
{
    /**
     * Record for the ad being parsed; replaced on each "ad" start tag, while earlier records stay
     * reachable through the list they were added to.
     */
    protected SubjectData mobject;
    private Context mContext;
    /**
     * Screenshot URLs gathered from "picurl" texts; cleared when "pics" opens and copied into the
     * bean when "pics" closes.
     */
    private ArrayList<String> mScreenshotList;
    /**
     * Attributes of the latest "ad" start tag, held until its end tag copies them into the
     * record's bean.
     */
    private String adType;
    private String adIcon;
    private String adId;

    /**
     * The context is kept for looking up each app's install status when its "res" element closes.
     */
    public SubjectListXMLDataHandler( Context context )
    {
        mContext = context;
        mScreenshotList = new ArrayList<String>();
    }

    @Override
    protected XMLData createData()
    {
        // startElement casts mData to this list type when adding records, so the two must stay in
        // step.
        return new XMLDataFactory.objectListXMLData();
    }

    @Override
    protected void endElement( String localName ) throws SAXException
    {
        // Nothing is handled unless the root response reported success and a data container was
        // created.
        if( !isInSuccess() || mData == null ) {
            return;
        }
        if( localName.equals( "ad" ) )
        {
            // Types 1, 3, 4 and 5 carry an ApkBean and type 2 a SubjectBean; any other type got
            // neither bean at start, so nothing is copied for it.
            if( mobject.type != 1 && mobject.type != 3 && mobject.type != 4 && mobject.type != 5 )
            {
                if( mobject.type == 2 )
                {
                    mobject.subjectBean.adType = adType;
                    mobject.subjectBean.adIcon = adIcon;
                    mobject.subjectBean.adId = adId;
                }
            }
            else
            {
                mobject.apkBean.adType = adType;
                mobject.apkBean.adIcon = adIcon;
                mobject.apkBean.adId = adId;
            }
        }
        else if( "timestamp".equalsIgnoreCase( localName ) )
        {
            // Empty or non-numeric text gives a timestamp of 0.
            mData.setmTimeStamp( toLong( getContent(), 0 ) );
        }
        else if( localName.equals( "res" ) && mobject.apkBean != null )
        {
            // Runs when "res" closes, so the package name and version code come from child
            // elements that ended earlier, and the id from the rid attribute set at the start tag.
            mobject.apkBean.installed = PackageInstallInfo.getPackageInstalledStatus( mContext,
                    mobject.apkBean.pkgName, mobject.apkBean.versionCode, mobject.apkBean._id );
        }
        else if( localName.equals( "level" ) && mobject.apkBean != null )
        {
            // toInt yields 0 for empty or malformed text; the other numeric fields below behave
            // the same way.
            mobject.apkBean.categoryId = toInt( getContent() );
        }
        else if( localName.equals( "levelname" ) && mobject.apkBean != null )
        {
            mobject.apkBean.categoryName = getContent();
        }
        else if( localName.equals( "icon" ) && mobject.apkBean != null )
        {
            mobject.apkBean.iconUrl = getContent();
        }
        else if( localName.equals( "size" ) && mobject.apkBean != null )
        {
            mobject.apkBean.size = toLong( getContent() );
        }
        else if( localName.equals( "version" ) && mobject.apkBean != null )
        {
            mobject.apkBean.version = getContent();
        }
        else if( localName.equals( "version_code" ) && mobject.apkBean != null )
        {
            mobject.apkBean.versionCode = toInt( getContent() );
        }
        else if( localName.equals( "package_name" ) && mobject.apkBean != null )
        {
            mobject.apkBean.pkgName = getContent();
        }
        else if( localName.equals( "auther" ) && mobject.apkBean != null )
        {
            mobject.apkBean.author = getContent();
        }
        else if( localName.equals( "shortCompany" ) && mobject.apkBean != null )
        {
            mobject.apkBean.company = getContent();
        }
        else if( localName.equals( "pubtime" ) && mobject.apkBean != null )
        {
            mobject.apkBean.lastUpdate = getContent();
        }
        else if( localName.equals( "score" ) && mobject.apkBean != null )
        {
            mobject.apkBean.rating = toFloat( getContent() );
        }
        else if( localName.equals( "downloadtimes" ) && mobject.apkBean != null )
        {
            mobject.apkBean.downloadCount = toInt( getContent() );
        }
        else if( localName.equals( "summary" ) && mobject.apkBean != null )
        {
            mobject.apkBean.description = getContent();
        }
        else if( localName.equals( "weburl" ) && mobject.apkBean != null )
        {
            mobject.apkBean.apkUrl = getContent();
        }
        else if( localName.equals( "picurl" ) && mobject.apkBean != null )
        {
            // Empty picurl texts are skipped, so only non-empty URLs reach snapshotUrls.
            if( !TextUtils.isEmpty( getContent() ) )
            {
                mScreenshotList.add( getContent() );
            }
        }
        else if( localName.equals( "pics" ) && mobject.apkBean != null )
        {
            // Three picurl children give a three-element array in document order; with none,
            // snapshotUrls is not assigned at all.
            if( mScreenshotList.size() > 0 )
            {
                mobject.apkBean.snapshotUrls = new String[ mScreenshotList.size() ];
                int s = mScreenshotList.size();
                for( int i = 0; i < s; i++ )
                {
                    mobject.apkBean.snapshotUrls[ i ] = mScreenshotList.get( i );
                }
            }
        }
    }

    @Override
    protected void startElement( String localName, Attributes attributes ) throws SAXException
    {
        if( localName.equals( "ad" ) )
        {
            // The record is added to the list at its start tag, so it stays in the list even if
            // later fields never arrive.
            mobject = new SubjectData();
            adType = attributes.getValue( "type" );
            // The type is compared as text; the matched value also sets mobject.type, which
            // endElement uses to pick the bean.
            if( adType.equals( "1" ) )
            {
                mobject.apkBean = new ApkBean();
                mobject.type = 1;
            }
            else if( adType.equals( "2" ) )
            {
                mobject.subjectBean = new SubjectBean();
                mobject.type = 2;
            }
            else if( adType.equals( "3" ) )
            {
                mobject.apkBean = new ApkBean();
                mobject.type = 3;
            }
            else if( adType.equals( "4" ) )
            {
                mobject.apkBean = new ApkBean();
                mobject.type = 4;
            }
            else if( adType.equals( "5" ) )
            {
                mobject.apkBean = new ApkBean();
                mobject.type = 5;
            }

            // id and picurl from the ad tag are saved here and applied to the bean only when the
            // ad closes.
            adId = attributes.getValue( "id" );
            adIcon = attributes.getValue( "picurl" );
            ( (XMLDataFactory.objectListXMLData)mData ).addItem( mobject );
        }

        if( localName.equals( "res" ) && mobject != null
                && mobject.apkBean != null )
        {
            // A missing or non-numeric rid becomes 0.
            mobject.apkBean._id = toInt( attributes.getValue( "rid" ) );
            mobject.apkBean.title = attributes.getValue( "name" );
        }

        if( localName.equals( "spc" ) && mobject != null
                && mobject.subjectBean != null )
        {
            // Counts are parsed with toInt, while date, name and icon are stored as raw strings.
            mobject.subjectBean.id = toInt( attributes.getValue( "id" ) );
            mobject.subjectBean.gameNumber = toInt( attributes.getValue( "gamenumber" ) );
            mobject.subjectBean.browsernumber = toInt( attributes.getValue( "browsernumber" ) );
            mobject.subjectBean.pubdate = attributes.getValue( "pubdate" );
            mobject.subjectBean.name = attributes.getValue( "name" );
            mobject.subjectBean.iconUrl = attributes.getValue( "icon" );
        }

        if( localName.equals( "rob" ) && mobject != null && mobject.apkBean != null )
        {
            // rob, gift and server attributes are stored as strings without any parsing.
            mobject.apkBean.robid = attributes.getValue( "robid" );
            mobject.apkBean.robname = attributes.getValue( "robname" );
            mobject.apkBean.robsumNum = attributes.getValue( "sumNum" );
            mobject.apkBean.robpicurl = attributes.getValue( "picurl" );
            mobject.apkBean.robintro = attributes.getValue( "intro" );
            mobject.apkBean.robdate = attributes.getValue( "createTime" );
        }

        if( localName.equals( "gift" ) && mobject != null && mobject.apkBean != null )
        {
            mobject.apkBean.giftid = attributes.getValue( "giftid" );
            mobject.apkBean.giftname = attributes.getValue( "giftname" );
            mobject.apkBean.giftsumNum = attributes.getValue( "sumNum" );
            mobject.apkBean.giftpicurl = attributes.getValue( "picurl" );
            mobject.apkBean.giftintro = attributes.getValue( "intro" );
            mobject.apkBean.giftdate = attributes.getValue( "createTime" );
        }

        if( localName.equals( "server" ) && mobject != null && mobject.apkBean != null )
        {
            mobject.apkBean.serverid = attributes.getValue( "serverid" );
            mobject.apkBean.servername = attributes.getValue( "servername" );
            mobject.apkBean.serverpicurl = attributes.getValue( "picurl" );
            mobject.apkBean.serverintro = attributes.getValue( "intro" );
            mobject.apkBean.serverdate = attributes.getValue( "servertime" );
        }

        if( localName.equals( "pics" ) )
        {
            // Clearing here keeps screenshots of an earlier ad out of this one's list.
            mScreenshotList.clear();
        }
    }
}
