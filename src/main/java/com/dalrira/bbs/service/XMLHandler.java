/*
 * Base SAX handler that checks the root "response" element and passes inner elements to subclass
 * callbacks. An errorcode of 0, including a missing or non-numeric one since toInt falls back to
 * 0, creates the subclass's data container; any other code records an XMLError and leaves mData
 * null. Text between tags collects in a shared buffer that is emptied after every end tag and read
 * by subclasses through getContent.
 */
package com.dalrira.bbs.service;

import com.dalrira.bbs.entity.XMLData;
import com.dalrira.bbs.entity.XMLError;
import com.dalrira.bbs.util.StringUtil;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public abstract class XMLHandler extends DefaultHandler
{
    private static final String TAG_RESPONSE = "response";
    private static final String ATTR_ERRORCODE = "errorcode";
    private static final String ATTR_MESSAGE = "msg";
    /**
     * Collects text over the several characters() calls one element may produce.
     */
    private final StringBuffer mBuffer = new StringBuffer();
    protected XMLData mData;
    /**
     * True until the response start tag is seen; while true, or after an error, inner start tags
     * are not passed to the subclass.
     */
    private boolean mInRoot;
    private XMLError mError;
    private boolean mInError;
    private boolean mInSuccess;

    @Override
    public void characters( char[] ch, int start, int length )
            throws SAXException
    {
        mBuffer.append( ch, start, length );
    }

    @Override
    public void endElement( String namespaceURI, String localName, String qName )
            throws SAXException
    {
        // Closing the response resets the flags, so the subclass's end callback stops acting on
        // anything that follows.
        if( !mInRoot && TAG_RESPONSE.equals( localName ) )
        {
            mInRoot = true;
            mInSuccess = mInError = false;
        }
        else
        {
            endElement( localName );
        }
        // Emptied after every end tag, so in "<a>x<b>y</b>z</a>" the end of b sees "xy" and the
        // end of a sees only "z".
        mBuffer.setLength( 0 );
    }

    protected String getContent()
    {
        return StringUtil.strip( mBuffer.toString() );
    }

    public final XMLData getXMLData()
    {
        return mData;
    }

    public final XMLError getXMLError()
    {
        return mError;
    }

    /**
     * Resets all per-document state; startDocument calls it, so one handler can be reused for
     * several parses.
     */
    protected void initialize()
    {
        mData = null;
        mInRoot = true;
        mError = null;
        mInError = mInSuccess = false;
    }

    protected final boolean isInSuccess()
    {
        return mInSuccess;
    }

    @Override
    public void startDocument() throws SAXException
    {
        initialize();

        super.startDocument();
    }

    @Override
    public void startElement( String namespaceURI, String localName,
            String qName, Attributes attrs ) throws SAXException
    {
        if( mInRoot || mInError )
        {
            if( mInRoot && TAG_RESPONSE.equals( localName ) )
            {
                mInRoot = false;
                // A missing or non-numeric errorcode parses to 0 and counts as success.
                int code = toInt( attrs.getValue( ATTR_ERRORCODE ) );
                if( code == 0 )
                {
                    mInSuccess = true;
                    mData = createData();
                }
                else
                {
                    mInError = true;
                    mError = new XMLError( code, attrs.getValue( ATTR_MESSAGE ) );
                }
            }
        }
        else
        {
            // Only elements inside a successful response reach the subclass.
            startElement( localName, attrs );
        }
    }

    protected abstract XMLData createData();

    protected abstract void endElement( String localName )
            throws SAXException;

    protected abstract void startElement( String localName, Attributes attributes )
            throws SAXException;


    public int toInt( String value )
    {
        return toInt( value, 0 );
    }

    /**
     * Returns the fallback for null, empty or unparsable text; "12a" gives the fallback, "12"
     * gives 12.
     */
    public int toInt( String value, int fallback )
    {
        if( value != null && value.length() != 0 )
        {
            try
            {
                fallback = Integer.parseInt( value );
            }
            catch( NumberFormatException e )
            {
                // Ignored
            }
        }

        return fallback;
    }

    public long toLong( String value )
    {
        return toLong( value, 0 );
    }

    public long toLong( String value, long fallback )
    {
        if( value != null && value.length() != 0 )
        {
            try
            {
                fallback = Long.parseLong( value );
            }
            catch( NumberFormatException e )
            {
                // Ignored
            }
        }
        return fallback;
    }

    public float toFloat( String value )
    {
        return toFloat( value, 0 );
    }

    /**
     * Unlike toInt and toLong, empty text is not checked first; parseFloat rejects it with
     * NumberFormatException, which leaves the fallback.
     */
    public float toFloat( String value, float fallback )
    {
        if( value != null )
        {
            try
            {
                fallback = Float.parseFloat( value );
            }
            catch( NumberFormatException e )
            {
                // Ignored
            }
        }
        return fallback;
    }
}
