/*
 * Parses the Report Event response: a settings block, then three UTF strings (beacon ID, beacon
 * MAC, data source ID), wrapped with the settings into one entity.
 */
package com.zendanex.core.antidistraction.Parsers;

import com.zendanex.core.antidistraction.entities.ReportEventResponse;
import com.zendanex.core.antidistraction.networkresponse.NetworkResponseEntity;
import com.zendanex.core.antidistraction.settings.SettingsConfig;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * This is the Parser of the Report Event
 *
 */

public class ParserReportEvent extends Parser {


    public ParserReportEvent(InputStream inputStream) {
        super(inputStream);
    }

    @Override
    public NetworkResponseEntity parse() throws IOException{

        // ParserSettings saves each setting and broadcasts through context, so setContext must be
        // called before parse.
        ArrayList<SettingsConfig> settings = new ParserSettings(dataInputStream).parse(context);

        String beaconId = ParserFormatBinary.readUtfString(dataInputStream);
        String beaconMac = ParserFormatBinary.readUtfString(dataInputStream);
        String dataSourceID = ParserFormatBinary.readUtfString(dataInputStream);
        // The constructor takes the strings in a different order from the stream: ID, data source,
        // then MAC.
        ReportEventResponse rer = new ReportEventResponse(beaconId,dataSourceID,beaconMac);
        NetworkResponseEntity responseEntity = new NetworkResponseEntity(settings,rer);
        return responseEntity;
    }
}
