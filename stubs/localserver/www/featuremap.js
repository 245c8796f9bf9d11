function getFeatureMap(country, appVersion, sdkInt, deviceType) {
    var map = {
        "feature_map": {
            "ALL": {
                "checkin_tipping": "true",
                "merchant_reports": "true",
                "is_emv": "true",
                "soft_descriptor": "true",
                "return_policy": "true",
                "available_features": ["contactless", "contactless_tipping"],
                "available_readers": ["audio", "m010", "m003"],
                "web_fulfillment": {"url": "/mobilemerchant/fulfillment"},
                "web_manage_users": {"url": "/mobilemerchant/users"},
                "log_handled_exceptions_all": false,
                "alerts": [
                    {"id": "old_android", "severity": "1", "androidapi": "16, 17, 18"}
                ]
            },
            "US": {
                "support_number": "1-888-555-0199",
                "available_readers": ["audio", "m010"]
            },
            "GB": {
                "support_number": "0808 157 0192",
                "checkin_tipping": "false",
                "available_features": ["contactless"],
                "available_readers": ["m003"]
            },
            "AU": {
                "support_number": "1800 160 401",
                "available_readers": ["m003"]
            }
        }
    };
    return {featureMap: JSON.stringify(map)};
}
