package com.fenrenix.webeecam.service;

parcelable CameraDetails;
