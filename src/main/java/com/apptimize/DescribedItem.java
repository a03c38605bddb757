package com.apptimize;

// an object that hands out a description of itself (see SingleEntryMap)
interface DescribedItem {
}
