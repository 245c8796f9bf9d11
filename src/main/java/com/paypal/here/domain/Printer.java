/*
 * Describes a receipt printer by name, address, optional port and type, with equality and hashing
 * based on name, address and type only. The nested Converter writes a printer to a JSON object and
 * reads one back. It maps the type through its name and falls back to NONE for unknown names.
 */
package com.paypal.here.domain;

import com.paypal.android.base.Logging;
import com.paypal.here.services.printing.PrintingService.PrinterType;

import org.json.JSONException;
import org.json.JSONObject;

public class Printer {
    private String _name;
    private String _address;
    /**
     * Final and without a setter; the three-argument constructor leaves it null.
     */
    private final String _port;
    private PrinterType _type;

    public Printer(String name, String address, PrinterType type) {
        _name = name;
        _address = address;
        _type = type;
        _port  = null;
    }

    public Printer(String name, String address, String port, PrinterType type) {
        _name = name;
        _address = address;
        _port = port;
        _type = type;
    }

    public String getPort() {
        return _port;
    }

    public String getName() {
        return _name;
    }

    public void setName(String name) {
        _name = name;
    }

    public String getAddress() {
        return _address;
    }

    public void setAddress(String address) {
        _address = address;
    }

    public PrinterType getPrinterType() {
        return _type;
    }

    public void setPrinterType(PrinterType type) {
        _type = type;
    }

    /**
     * Always false for this class.
     */
    public boolean isSimulator() {
        return false;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Port is left out here and in equals, so two printers differing only by port are equal
        // and hash alike.
        result = prime * result + ((_address == null) ? 0 : _address.hashCode());
        result = prime * result + ((_name == null) ? 0 : _name.hashCode());
        result = prime * result + ((_type == null) ? 0 : _type.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        Printer other = (Printer) obj;
        if (_address == null) {
            if (other._address != null)
                return false;
        } else if (!_address.equals(other._address))
            return false;
        if (_name == null) {
            if (other._name != null)
                return false;
        } else if (!_name.equals(other._name))
            return false;
        // Types are enum constants, so identity comparison is enough.
        if (_type != other._type)
            return false;
        return true;
    }


    public static class Converter {
        public static JSONObject toJsonObject(Printer printer) {
            JSONObject obj = new JSONObject();
            try {
                obj.put("printername", printer.getName());
                obj.put("printeraddress", printer.getAddress());
                // Throws NullPointerException if the printer has no type.
                obj.put("printertype", printer.getPrinterType().getName());
                // With a null port, org.json's put removes the key, so fromJsonObject later finds
                // none and substitutes "TCP:".
                obj.put("printerport", printer.getPort());
            } catch (JSONException exc) {
                Logging.e(Logging.LOG_PREFIX, exc.getMessage());
            }
            return obj;
        }

        public static Printer fromJsonObject(JSONObject jsonObject) {
            String name = "";
            String address = "";
            String port = "";
            PrinterType type = PrinterType.NONE;
            String typeStr = "";
            PrinterType printerType;
            // If a getString throws, the fields read so far keep their values and the rest stay at
            // the empty-string defaults. For example, a missing printeraddress leaves address,
            // type string and port empty, so the printer comes back with type NONE and port "".
            try {
                name = jsonObject.getString("printername");
                address = jsonObject.getString("printeraddress");
                typeStr = jsonObject.getString("printertype");
                if (jsonObject.has("printerport"))
                    port = jsonObject.getString("printerport");
                else
                    port = "TCP:";
            } catch (JSONException exc) {
                Logging.e(Logging.LOG_PREFIX, exc.getMessage());
            }

            // Only INCROSS, STARBM and STARTEXT are recognised; any other name, including an empty
            // one, maps to NONE.
            if (typeStr.equals(PrinterType.INCROSS.getName())) {
                printerType = PrinterType.INCROSS;
            } else if (typeStr.equals(PrinterType.STARBM.getName())) {
                printerType = PrinterType.STARBM;
            } else if (typeStr.equals(PrinterType.STARTEXT.getName())) {
                printerType = PrinterType.STARTEXT;
            } else {
                printerType = PrinterType.NONE;
            }
            return new Printer(name, address, port, printerType);
        }
    }
}
