package com.apptimize;

// The model value of a JSON null.
class JsonModel {
}
