/*
 * Holds the parts of one ad analytics event and logs them through the AnalyticsTracker singleton
 * when report is called. The event name is adName joined to analyticPath, and nodeName travels as
 * a parameter. The constructor chosen decides whether a numeric value is logged with the event.
 */
package com.LorreLio.potobase.utils.ad;

import android.content.Context;
import android.os.Bundle;

import com.LorreLio.potobase.utils.AnalyticsTracker;

public class AdEvent
{
    private String  adName;
    private String  nodeName;
    private String  analyticPath;
    private boolean hasValueToSum;

    private double  valueToSum;

    public AdEvent( String adName, String nodeName, String analyticPath )
    {
        this.adName = adName;
        this.nodeName = nodeName;
        this.analyticPath = analyticPath;
        // With this constructor valueToSum stays at 0.0 and is never sent, because report and
        // toString both check hasValueToSum first.
        this.hasValueToSum = false;
    }

    public AdEvent( String adName, String nodeName, String analyticPath, double valueToSum )
    {
        this.adName = adName;
        this.nodeName = nodeName;
        this.analyticPath = analyticPath;
        this.hasValueToSum = true;
        this.valueToSum = valueToSum;
    }

    public void report( Context context )
    {
        Bundle params = new Bundle();
        // The "adName" key carries nodeName, not adName; adName only becomes part of the event
        // name.
        params.putString( "adName", nodeName );
        if( hasValueToSum )
        {
            // The event name is a plain concatenation, so adName "banner" with analyticPath
            // "_click" logs "banner_click".
            AnalyticsTracker.getInstance( context ).logEvent( adName + analyticPath, params, valueToSum );
        }
        else
        {
            AnalyticsTracker.getInstance( context ).logEvent( adName + analyticPath, params );
        }
    }

    @Override
    public String toString()
    {
        final StringBuilder sb = new StringBuilder( "EvAd{" );
        sb.append( "adName='" ).append( adName ).append( '\'' );
        sb.append( ", nodeName='" ).append( nodeName ).append( '\'' );
        sb.append( ", analyticPath='" ).append( analyticPath ).append( '\'' );
        // The value fields are printed only for events built with a value.
        sb.append( hasValueToSum ? ", hasVTS=" + hasValueToSum + ", valueToSum=" + valueToSum : "" );
        sb.append( '}' );
        return sb.toString();
    }
}
