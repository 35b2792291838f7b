// Stand-in for the face SDK's behaviour-log task, which can't be had here.
package com.dtf.face.network.model;

public class BisBehavTask {
}
